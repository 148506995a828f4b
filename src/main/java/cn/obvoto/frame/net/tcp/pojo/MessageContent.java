/*
 * Holds the payload of one chat message: text, voice duration, file URLs, picture size, sender
 * data and group display data. It moves that payload in two forms. toBase64 and fromBase64 wrap
 * the object's Gson JSON in Base64 for transport and storage. The Parcel constructor and
 * writeToParcel pass it between Android components.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageContent implements Parcelable {
    @SerializedName("type")
    public int type;//消息类型(type 1：文字 2：语音 3：图片 )
    //文本类型
    @SerializedName("body")
    public String textContent;
    //语音类型
    @SerializedName("duration")
    public long duration;
    //图片、语音-文件地址
    @SerializedName("url")
    public String url;
    //图片-文件地址
    @SerializedName("turl")
    public String tUrl;
    //消息的id
    public String messageId;
    @SerializedName("nickname")
    public String usernick;
    @SerializedName("headUrl")
    public String headUrl;
    @SerializedName("picw")
    public int picW;
    @SerializedName("pich")
    public int picH;
    @SerializedName("from")
    public long from;
    @SerializedName("groupImg")
    public String groupIcon;
    @SerializedName("groupName")
    public String groupName;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key, as it does for
     * messageId.
     */
    public long timestamp;


    public void setGroupNI(String groupIcon, String groupName) {
        this.groupIcon = groupIcon;
        this.groupName = groupName;
    }

    public void setUserNI(String headUrl, String userNick) {
        this.headUrl = headUrl;
        this.usernick = userNick;
    }

    /**
     * Serializes every non-transient field to JSON and takes its bytes in the platform default
     * charset. It Base64-encodes them with NO_WRAP, so the result holds no line breaks.
     */
    public String toBase64() {
        Gson _gson = new Gson();
        return Base64.encodeToString(_gson.toJson(this).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns null for input that StringUtil judges empty. Otherwise it reverses toBase64, so
     * fromBase64(c.toBase64()) gives a new object with the same JSON-visible field values.
     */
    public static MessageContent fromBase64(String base64Str) {
        MessageContent content;
        if (StringUtil.isEmptyString(base64Str)) {
            content = null;
        } else {
            // Decoding assumes the same default charset that toBase64 used; malformed Base64 makes
            // Base64.decode throw IllegalArgumentException.
            String resourceStr = new String(Base64.decode(base64Str, Base64.NO_WRAP));
            Gson _gson = new Gson();
            content = _gson.fromJson(resourceStr, MessageContent.class);
        }
        return content;
    }

    public MessageContent() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering either side alone
     * misaligns every later field.
     */
    protected MessageContent(Parcel in) {
        textContent = in.readString();
        duration = in.readLong();
        url = in.readString();
        tUrl = in.readString();
        messageId = in.readString();
        picW = in.readInt();
        picH = in.readInt();
        timestamp = in.readLong();
        type = in.readInt();
        groupIcon = in.readString();
        groupName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(textContent);
        dest.writeLong(duration);
        dest.writeString(url);
        dest.writeString(tUrl);
        dest.writeString(messageId);
        dest.writeInt(picW);
        dest.writeInt(picH);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeString(groupIcon);
        dest.writeString(groupName);
    }

    public static final Creator<MessageContent> CREATOR = new Creator<MessageContent>() {

        @Override
        public MessageContent createFromParcel(Parcel source) {
            return new MessageContent(source);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new MessageContent[size];
        }
    };
}
