/*
 * Bundles what a chat screen needs to open a conversation: chat type, target id, title, the other
 * side's image and an optional database id. The Parcel constructor reads the five fields in the
 * same order writeToParcel writes them, and CREATOR delegates to that constructor.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatParams implements Parcelable {
    public int chatType;
    public long target;
    public String titleName;
    public String otherImg;
    /**
     * -1 stands for no database id; only the Parcel constructor changes it.
     */
    public long dbId = -1;

    public ChatParams() {}

    /**
     * The singChat argument becomes chatType, and dbId stays -1.
     */
    public ChatParams(long target, String titleName, String otherImg, int singChat) {
        this.target = target;
        this.titleName = titleName;
        this.otherImg = otherImg;
        this.chatType = singChat;
    }

    protected ChatParams(Parcel in) {
        this.chatType = in.readInt();
        this.target = in.readLong();
        this.titleName = in.readString();
        this.otherImg = in.readString();
        this.dbId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chatType);
        dest.writeLong(this.target);
        dest.writeString(this.titleName);
        dest.writeString(this.otherImg);
        dest.writeLong(this.dbId);
    }

    public static final Parcelable.Creator<ChatParams> CREATOR = new Parcelable.Creator<ChatParams>() {
        @Override
        public ChatParams createFromParcel(Parcel source) {
            return new ChatParams(source);
        }

        @Override
        public ChatParams[] newArray(int size) {
            return new ChatParams[size];
        }
    };
}
