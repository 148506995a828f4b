/*
 * Turns raw socket JSON into a ReceiverMessage and decodes its payload according to the type
 * field. fromJson runs Gson over the string and also keeps a parsed tree, so the raw data element
 * stays available. System types fill systemContent, and live single and group types decode one
 * Base64 content. Unread single and group types fill contentList, and unread_battle builds a
 * battle content from nested maps.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.evlezo.brains.game.pojo.BattleMessageContent;
import cn.obvoto.frame.net.tcp.entity.ChatType;
import cn.obvoto.frame.utils.CommonUtil;
import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverMessage implements Parcelable {
    public static final String FLAG_SUCCESS = "success";//成功状态
    public static final String FLAG_UNKNOW = "unknow";//未知状态

    @SerializedName("flag")
    public String flag;//状态
    @SerializedName("info")
    public String info;
    @SerializedName("rk_id")
    public String rkId;//当自己回执是需要用到
    @SerializedName("time")
    public long time;//消息时间
    @SerializedName("type")
    public String type;//消息类型:single ——单聊、group ——群聊、unread_system ——未读系统消息、unread_group ——未读群消息、unread_single ——未读单聊消息、system ——实时系统消息
    /**
     * Filled only by fromJson for the unread single and group types, with one entry per unread
     * item.
     */
    public List<ReceiverMsgData> contentList;
    @SerializedName("data")
    public ReceiverMsgData content;
    /**
     * fromJson sets this from the data element for the system types.
     */
    @Expose(deserialize = false,serialize = false)
    public SystemMessageContent systemContent;

    /**
     * Returns null for empty input. If type is empty, only the fields Gson mapped are set and
     * nothing is decoded.
     */
    public static ReceiverMessage fromJson(String res) {
        ReceiverMessage recMsg;
        if (StringUtil.isEmptyString(res)) {
            recMsg = null;
        } else {
            Gson mGson = new Gson();
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(res);
            recMsg = mGson.fromJson(res, ReceiverMessage.class);
            JsonElement _dataJE = json.getAsJsonObject().get("data");
            if (!StringUtil.isEmptyString(recMsg.type)) {
                // 系统消息（当即时消息）
                if (recMsg.type.equals(ChatType.MSG_SYSTEM) || ChatType.MSG_UNREAD_SYSTEM.equals(recMsg.type)) {
                    // For example, type system with data {"a":1} yields a SystemMessageContent
                    // parsed from that object, with dataStr holding the text {"a":1}.
                    recMsg.systemContent = mGson.fromJson(json.getAsJsonObject().get("data"), SystemMessageContent.class);
                    recMsg.systemContent.dataStr = _dataJE.toString();
                } else if ((StringUtil.isEqualsString(recMsg.type, ChatType.MSG_GROUP)
                        || StringUtil.isEqualsString(recMsg.type, ChatType.MSG_SINGLE))
                        && recMsg.content != null && !StringUtil.isEmptyString(recMsg.content.contentStr)) {
                    // Runs only when content and its Base64 string are present; otherwise
                    // content.content stays null for live chat types.
                    recMsg.content.content = MessageContent.fromBase64(recMsg.content.contentStr);
                } else if (StringUtil.isEqualsString(recMsg.type, "unread_single")
                        || (StringUtil.isEqualsString(recMsg.type, "unread_group") && recMsg.content != null && _dataJE != null
                        && !StringUtil.isEmptyString(recMsg.content.contentStr))) {
                    // unread_single always takes this path; unread_group does only when data and
                    // its content string are present. A data object is the one item of the list
                    // (Gson parsed it into content above). Each list item gets its base64 content
                    // decoded.
                    recMsg.contentList = _dataJE.isJsonObject() ? Collections.singletonList(recMsg.content)
                            : mGson.<List<ReceiverMsgData>>fromJson(_dataJE, ReceiverMsgData.getListType());
                    // A null or empty contentStr leaves that item's content null, because
                    // fromBase64 returns null for it.
                    for (ReceiverMsgData obj : recMsg.contentList) {
                        obj.content = MessageContent.fromBase64(obj.contentStr);
                    }
                }
                else if (StringUtil.isEqualsString(recMsg.type, "unread_battle")) {
                    Gson _gson = CommonUtil.getGson();
                    Map<String, String> _map, _contentMap;
                    _map = new HashMap<>();
                    // data must be an object whose own data member is an array; only the first
                    // array element is used, and it is read as a flat map.
                    _map.putAll(_gson.fromJson(_dataJE.getAsJsonObject().get("data").getAsJsonArray().get(0), HashMap.class));
                    // The content value is itself JSON text, parsed here into a second map.
                    _contentMap = _gson.fromJson(_map.get("content"), HashMap.class);
                    // 对战消息里的user_id改名为other_user_id
                    if (_contentMap.containsKey("user_id")) {
                        _contentMap.put("other_user_id", _contentMap.get("user_id"));
                        _contentMap.remove("user_id");
                    }
                    // Inner keys are added after the outer ones, so the content value wins on a
                    // clash. For example, a content text holding user_id 7 yields other_user_id 7
                    // in the merged map, next to the outer content key.
                    _map.putAll(_contentMap);
                    // The merged map is serialized and read back as a BattleMessageContent and
                    // stored in the MessageContent slot. This relies on the Gson pass having
                    // already created content from data.
                    recMsg.content.content = _gson.fromJson(_gson.toJson(_map), BattleMessageContent.class);
                }
            }
        }
        return recMsg;
    }

    public ReceiverMessage() {
    }

    /**
     * Reads in writeToParcel's order, with the nested objects last, each using its own class
     * loader.
     */
    protected ReceiverMessage(Parcel in) {
        flag = in.readString();
        info = in.readString();
        rkId = in.readString();
        time = in.readLong();
        type = in.readString();
        content = in.readParcelable(ReceiverMsgData.class.getClassLoader());
        systemContent =  in.readParcelable(SystemMessageContent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeString(this.info);
        dest.writeString(this.rkId);
        dest.writeLong(this.time);
        dest.writeString(this.type);
        dest.writeParcelable(this.content, 0);
        dest.writeParcelable(this.systemContent, 0);
    }

    public static final Parcelable.Creator<ReceiverMessage> CREATOR = new Parcelable.Creator<ReceiverMessage>() {
        @Override
        public ReceiverMessage createFromParcel(Parcel in) {
            return new ReceiverMessage(in);
        }

        @Override
        public ReceiverMessage[] newArray(int size) {
            return new ReceiverMessage[size];
        }
    };
}
