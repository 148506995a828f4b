/*
 * Outgoing one-to-one chat message: target is sent as other_user_id, and type is the single chat
 * type.
 */
package cn.obvoto.frame.net.tcp.pojo;

import cn.obvoto.frame.net.tcp.entity.ChatType;

import com.google.gson.annotations.SerializedName;

public class SendOneMessageObject extends SendObject {
    @SerializedName("other_user_id")
    public long target;

    @Override
    public String getType() {
        return ChatType.MSG_SINGLE;
    }
}
