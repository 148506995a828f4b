/*
 * Abstract base for system-message row holders. It keeps the click listener with its
 * SysMsgClickListener type along with the current message, and each subclass fills its views in
 * bindViewHolder. The same listener also goes to ClickableViewHolder for general row clicks.
 */
package cn.com.evlezo.brains.personal.viewholder;

import android.view.View;

import cn.com.evlezo.brains.other.pojo.SystemMsgInfo;
import cn.com.evlezo.brains.other.utils.ClickableViewHolder;
import cn.com.evlezo.brains.personal.listener.SysMsgClickListener;

public abstract class SysMsgViewHolder extends ClickableViewHolder {

    /**
     * A typed copy of the listener, so subclasses can call the accept and reject callbacks.
     */
    public SysMsgClickListener mSysMsgClickListener;
    public SystemMsgInfo info;


    public SysMsgViewHolder(View itemView, SysMsgClickListener listener) {
        super(itemView, listener);
        this.mSysMsgClickListener = listener;
    }

    public SysMsgClickListener getSysMsgClickListener() {
        return mSysMsgClickListener;
    }

    /**
     * 绑定ViewHolder
     *
     * @param info
     */
    public abstract void bindViewHolder(SystemMsgInfo info);

}
