/*
 * Reacts to socket events by posting a system notification for incoming single-chat messages.
 * Offline and system messages are filtered out early, and the unread batch types pass through
 * without any action.
 */
package cn.com.evlezo.brains.friends.utils;

import cn.com.evlezo.brains.other.utils.NotificationUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.NetHelpers;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.net.tcp.pojo.MessageContent;
import cn.obvoto.frame.utils.StringUtil;

/**
 * 新消息提示
 */
public class NotifyNewMessageListener {

    private PersistentUtils persistentUtils;
    private String msg;

    public void onEvent(SocketEvent event) {
        // Events without a received message are dropped before any other work is done.
        if (event == null || event.receiveMsg == null) {
            return;
        }
        persistentUtils = PersistentUtils.getInstance();
        if (event == null || event.receiveMsg == null || event.receiveMsg.content == null) {
            return;
        }

        // Offline and system messages never raise a notification.
        if (
                StringUtil.isEqualsString(event.receiveMsg.type, "off_line")
                        ||
                        StringUtil.isEqualsString(event.receiveMsg.type, "system")
        ) {
            return;
        }

        //如果是单聊
        if (StringUtil.isEqualsString(event.receiveMsg.type, "single")) {
            // The notification is built from the inner MessageContent nested in the received
            // message's content.
            MessageContent content = event.receiveMsg.content.content;
            NotificationUtils.showSingleMessage(content);
        } else if (StringUtil.isEqualsString(event.receiveMsg.type, "unread_system")) {
        } else if (StringUtil.isEqualsString(event.receiveMsg.type, "unread_single")) {
        }
    }

    /**
     * Turns a relative path into a full URL through NetHelpers. A string containing "http"
     * anywhere is returned unchanged, and a null content throws.
     */
    private String getImageUrl(
            String content
    ) {
        if (!content.contains("http")) {
            return NetHelpers.getUrl(content);
        }
        return content;
    }

}
