/*
 * Holds one system notice, decoded from JSON by Gson through fromJson and passed between Android
 * components as a Parcel through CREATOR and writeToParcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, because a Parcel stores values by
 * position and not by name. The numeric ID fields are written with writeInt and the text fields
 * with writeString.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SystemMessageContent extends MessageContent implements Parcelable {
    @SerializedName("notice_type")
    public int noticeType;
    @SerializedName("content")
    public String content;
    @SerializedName("group_id")
    public int groupId;
    @SerializedName("group_name")
    public String sGroupName;
    @SerializedName("guild_id")
    public int guildId;
    @SerializedName("guild_name")
    public String guildName;
    @SerializedName("head")
    public String avatar;
    @SerializedName("user_id")
    public int userId;
    /**
     * Has no SerializedName, so Gson fills it only from a JSON key spelled dataStr.
     */
    public String dataStr;

    /**
     * Reads the values in exactly the order writeToParcel writes them. Moving one read without its
     * matching write would shift every later field onto the wrong value.
     */
    protected SystemMessageContent(Parcel in) {
        noticeType = in.readInt();
        content = in.readString();
        groupId = in.readInt();
        groupName = in.readString();
        guildId = in.readInt();
        guildName = in.readString();
        avatar = in.readString();
        userId = in.readInt();
        dataStr = in.readString();
    }

    public static final Creator<SystemMessageContent> CREATOR = new Creator<SystemMessageContent>() {
        @Override
        public SystemMessageContent createFromParcel(Parcel in) {
            return new SystemMessageContent(in);
        }

        @Override
        public SystemMessageContent[] newArray(int size) {
            return new SystemMessageContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor above. describeContents returns 0 because no
     * file descriptors are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noticeType);
        dest.writeString(content);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(guildId);
        dest.writeString(guildName);
        dest.writeString(avatar);
        dest.writeInt(userId);
        dest.writeString(dataStr);
    }

    /**
     * Gson maps keys by their SerializedName names. A null argument returns null, and malformed
     * JSON makes Gson throw JsonSyntaxException.
     */
    public static SystemMessageContent fromJson(String res){
        return new Gson().fromJson(res, SystemMessageContent.class);
    }
}
