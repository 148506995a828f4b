/*
 * Persists incoming chat messages and records send results for the current user, driven by socket
 * events. Live single messages are stored one at a time and unread batches entry by entry, with
 * both marked unread. A send success or failure updates the stored state of the message matching
 * the reply's rkId. Nothing is written when no current user is set.
 */
package cn.com.evlezo.brains.friends.utils;

import cn.com.evlezo.brains.other.pojo.UserInfo;
import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.com.evlezo.brains.other.utils.PersistentUtils;
import cn.obvoto.frame.net.tcp.entity.SocketEvent;
import cn.obvoto.frame.net.tcp.pojo.BaseMessage;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMessage;
import cn.obvoto.frame.net.tcp.pojo.ReceiverMsgData;
import cn.obvoto.frame.utils.StringUtil;

/**
 * 保存消息数据
 */
public class SaveMessageDBListener {

    public void onEventBackgroundThread(SocketEvent event) {
        if (event == null || event.receiveMsg == null) {
            return;
        }
        PersistentUtils _pu = PersistentUtils.getInstance();
        UserInfo _ui = _pu.getCurrentUserInfo();
        // Nothing is saved unless a current user is set. A server reply to a sent message (5 or 4)
        // has no type.
        if (_ui == null) {
            return;
        }
        // Within new-message events, only the unread_single and single types write anything;
        // system, off_line and unread_system are ignored.
        if (event.actionId == SocketEvent.ACTION_NEW_MESSAGE) {
            if (StringUtil.isEqualsString(event.receiveMsg.type, "system") || StringUtil.isEqualsString(event.receiveMsg.type, "off_line")) {
            } else if (StringUtil.isEqualsString(event.receiveMsg.type, "unread_single")) {
                ReceiverMessage receive = event.receiveMsg;
                if (receive.contentList != null) {
                    for (int i = 0; i < receive.contentList.size(); i++) {
                        ReceiverMsgData _msgData = receive.contentList.get(i);
                        BaseMessage _msg = BrainsUtils.generateMsg(_msgData);
                        // Each batch entry is filed under the conversation given by that entry's
                        // userId.
                        _msg.chatTo = _msgData.userId;
                        _msg.msgState = BaseMessage.STATE_UNREAD;
                        _pu.saveBaseMessage(_msg);
                    }
                }
            } else if (StringUtil.isEqualsString(event.receiveMsg.type, "unread_system")) {
            } else if (StringUtil.isEqualsString(event.receiveMsg.type, "single")) {
                BaseMessage _msg = BrainsUtils.generateMsg(event.receiveMsg.content);
                // A live single message is filed under its sender's conversation.
                _msg.chatTo = _msg.chatFrom;
                _msg.msgState = BaseMessage.STATE_UNREAD;
                _pu.saveBaseMessage(_msg);
            }
        } else if (StringUtil.isEqualsString(event.receiveMsg.type, "online")) {

        } else if (event.actionId == SocketEvent.ACTION_SEND_MESSAGE_SUCCESS) {
            _pu.updateMessageState(event.receiveMsg.rkId, BaseMessage.STATE_NORMAL, -1);
        } else if (event.actionId == SocketEvent.ACTION_SEND_MESSAGE_FAILURE) {
            _pu.updateMessageState(event.receiveMsg.rkId, BaseMessage.STATE_SENT_FAILURE, -1);
        }
    }

}
