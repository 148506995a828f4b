/*
 * Holds one received chat item: sender name, id, avatar, group id and the Base64 content string,
 * plus the MessageContent decoded from it. fromJson parses the JSON with Gson and then decodes
 * contentStr. The Parcel constructor and writeToParcel carry both the raw string and the decoded
 * object in matching order.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 实时即时消息体
 */
public class ReceiverMsgData implements Parcelable {
    @SerializedName("nickname")
    public String nickName;//发送者昵称
    @SerializedName("user_id")
    public int userId;//发送者id
    /**
     * Stays -1 when the JSON has no group_id, because Gson keeps the value set by the no-argument
     * constructor.
     */
    @SerializedName("group_id")
    public int groupId = -1;//消息所属组id、默认为-1
    @SerializedName("head")
    public String head;//发送者头像
    @SerializedName("content")
    public String contentStr;//消息内容、base64编码
    /**
     * transient keeps Gson from reading or writing it; it comes only from decoding contentStr or
     * from a Parcel.
     */
    public transient MessageContent content;//消息内容

    public ReceiverMsgData() {
    }

    protected ReceiverMsgData(Parcel in) {
        nickName = in.readString();
        userId = in.readInt();
        groupId = in.readInt();
        head = in.readString();
        contentStr = in.readString();
        // readValue pairs with writeValue below and accepts a null content.
        content = (MessageContent) in.readValue(MessageContent.class.getClassLoader());
    }

    /**
     * Returns null for empty input. Otherwise, for example, {"user_id":3,"content":""} yields
     * userId 3, groupId -1 and a null content.
     */
    public static ReceiverMsgData fromJson(String res) {
        ReceiverMsgData recMsgData;
        if (StringUtil.isEmptyString(res)) {
            recMsgData = null;
        } else {
            Gson mGson = new Gson();
            recMsgData = mGson.fromJson(res, ReceiverMsgData.class);
            recMsgData.content = MessageContent.fromBase64(recMsgData.contentStr);
        }
        return recMsgData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeInt(this.userId);
        dest.writeInt(this.groupId);
        dest.writeString(this.head);
        dest.writeString(this.contentStr);
        dest.writeValue(this.content);
    }

    public static final Parcelable.Creator<ReceiverMsgData> CREATOR = new Parcelable.Creator<ReceiverMsgData>() {
        @Override
        public ReceiverMsgData createFromParcel(Parcel in) {
            return new ReceiverMsgData(in);
        }

        @Override
        public ReceiverMsgData[] newArray(int size) {
            return new ReceiverMsgData[size];
        }
    };

    public final static Type getListType() {
        return new TypeToken<List<ReceiverMsgData>>() {}.getType();
    }
}
