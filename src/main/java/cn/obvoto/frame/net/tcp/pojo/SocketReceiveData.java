/*
 * Holds the message part of a socket reply: sender id, nickname, role and the Base64 text under
 * content. fromJson decodes that text into data through MessageContent.fromBase64.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.support.annotation.NonNull;

import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * socket返回结果中的消息数据
 */
public class SocketReceiveData {

    @SerializedName("user_id")
    public long fromId;//发送者id
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("role_id")
    public int roleId;
    @SerializedName("content")
    public String dataStr;
    public MessageContent data;
    @SerializedName("rk_id")
    public String msgId;

    public static SocketReceiveData fromJson(@NonNull String json) {
        SocketReceiveData _obj = CommonUtil.getGson().fromJson(json, SocketReceiveData.class);
        _obj.data = MessageContent.fromBase64(_obj.dataStr);
        return _obj;
    }

    public static Type getListType() {
        // ArrayList type token so the shared Gson can parse a data array of these items; items
        // parsed that way do not pass through fromJson's decoding.
        return new TypeToken<ArrayList<SocketReceiveData>>(){}.getType();
    }
}
