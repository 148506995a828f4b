/*
 * Holds the raw reply read from the socket, keeping data as an untyped JSON element. fromJson
 * parses the reply with the shared Gson. It decodes data into a SocketReceiveData only when data
 * is an object and the type is not excluded. The nested record class and its ArrayList type token
 * describe system entries for parsing a data array.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.support.annotation.NonNull;

import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * socket返回的原始结果
 */
public class SocketReceive {

    public JsonElement data;
    public SocketReceiveData dataObj;

    public String type;
    public long time;
    @SerializedName("rk_id")
    public String msgId;
    public String info;
    public String flag;

    public static SocketReceive fromJson(@NonNull String json) {
        SocketReceive _obj = CommonUtil.getGson().fromJson(json, SocketReceive.class);
        // For example, type single with object data gets a dataObj. Type system, unread_system,
        // off_line or unread_single leaves dataObj null, and so does data that is an array or
        // missing.
        if (_obj.data != null && _obj.data.isJsonObject() &&
                !(StringUtil.isEqualsString(_obj.type, "unread_system") || StringUtil.isEqualsString(_obj.type, "off_line") || StringUtil.isEqualsString(_obj.type, "system"))
                && !StringUtil.isEqualsString(_obj.type, "unread_single")) {
            _obj.dataObj = SocketReceiveData.fromJson(_obj.data.toString());
        }
        return _obj;
    }


    public static class Sysotem {
        public String sendmsg_id;
        public String user_id;
        public String admin_id;
        public String type;
        public String title;
        public String content;
        public long add_time;
        public String is_push;
        public String is_read;

        public static Type getListType() {
            return new TypeToken<ArrayList<Sysotem>>() {}.getType();
        }
    }

}
