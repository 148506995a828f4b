/*
 * Sets up app-wide event handling and push messaging when the process starts. Three listeners are
 * registered on the shared EventBus: the global-event handler and the message-saving listener at
 * priority 20, so they receive each event before the new-message notifier at priority 0. JPush is
 * then configured and initialised. Termination unregisters the same three instances, which is why
 * they are kept in fields rather than created inline.
 */
package cn.com.evlezo.brains.other;

import cn.com.evlezo.brains.friends.utils.NotifyNewMessageListener;
import cn.com.evlezo.brains.friends.utils.SaveMessageDBListener;
import cn.com.evlezo.brains.other.utils.GlobalEvent;
import cn.jpush.android.api.JPushInterface;
import cn.obvoto.frame.application.RKApplication;

import de.greenrobot.event.EventBus;

public class BrainsApplication extends RKApplication {
    private GlobalEvent mGlobalEvent;
    private SaveMessageDBListener mSaveMessageDBListener;
    private NotifyNewMessageListener mNotifyNewMessageListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mGlobalEvent = new GlobalEvent();
        mSaveMessageDBListener = new SaveMessageDBListener();
        mNotifyNewMessageListener = new NotifyNewMessageListener();
        EventBus eventBus = EventBus.getDefault();
        eventBus.register(mGlobalEvent, 20);
        eventBus.register(mSaveMessageDBListener, 20);
        eventBus.register(mNotifyNewMessageListener, 0);

        JPushInterface.setDebugMode(false);
        JPushInterface.setAlias(this, "", null);
        JPushInterface.init(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(mGlobalEvent);
        eventBus.unregister(mSaveMessageDBListener);
        eventBus.unregister(mNotifyNewMessageListener);
    }
}
