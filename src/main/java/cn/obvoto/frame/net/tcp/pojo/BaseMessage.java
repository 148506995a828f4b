/*
 * Defines the chat message row shared by the one-to-one, group and system message tables. ORMLite
 * maps the annotated fields to columns, and the Parcel form carries the same data between Android
 * components. The decoded content object travels beside the raw content string. writeToParcel
 * fixes a field order that the CREATOR here and each subclass CREATOR read back field for field,
 * so any change to that order must be made in all of them together.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

/**
 * 基类信息
 */
public class BaseMessage implements Parcelable {

    public static final int STATE_NORMAL = 0;//正常
    public static final int STATE_UNREAD = 1;//未读
    public static final int STATE_VOICE_UNREAD = 2;//语音未读
    public static final int STATE_SENTING = 3;//正在发送
    public static final int STATE_SENT_FAILURE = 4;//发送失败
    public static final int STATE_HANDLED = 5;//事务已经处理

    /**
     * 消息id
     */
    @DatabaseField(id = true, columnName = "MsgId", canBeNull = false, unique = true)
    public String msgId;

    @DatabaseField(columnName = "MsgTime")
    public long time;

    @DatabaseField(columnName = "ChatTo")
    public long chatTo;

    @DatabaseField(columnName = "ChatFrom")
    public long chatFrom;

    @DatabaseField(columnName = "ChatType")
    public int chatType;

    /**
     * New messages start as STATE_NORMAL; the column holds one of the STATE_* codes above.
     */
    @DatabaseField(columnName = "MsgState")
    public int msgState = STATE_NORMAL;

    /**
     * transient keeps the send time out of Gson's default serialization, and writeToParcel does
     * not write it either.
     */
    @DatabaseField(columnName = "SendTime")
    public transient long sendTime;

    public transient Object tag;//标记此消息的备注

    /**
     * 消息数据
     */
    @DatabaseField(columnName = "MsgType")
    public int type;

    /**
     * Stored text form of the content, kept beside the decoded data object; this class does not
     * convert between the two.
     */
    @DatabaseField(columnName = "MsgContent")
    public String dataStr;

    @DatabaseField(columnName = "MsgOwner")
    public long owner;//归属于谁的消息

    @DatabaseField(columnName = "MsgKey")
    public String msgKey;//聊天记录key

    // 实际使用参数
    public MessageContent data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        dest.writeInt(this.type);
        dest.writeString(this.dataStr);
        dest.writeLong(this.time);
        dest.writeLong(this.chatTo);
        dest.writeLong(this.chatFrom);
        dest.writeInt(this.chatType);
        dest.writeInt(this.msgState);
        dest.writeLong(this.owner);
        dest.writeString(this.msgKey);
        // A null data is accepted here, and the reader rebuilds it with MessageContent's class
        // loader.
        dest.writeParcelable(this.data, 0);
    }

    public static final Creator<BaseMessage> CREATOR = new Creator<BaseMessage>() {

        @Override
        public BaseMessage createFromParcel(Parcel source) {
            BaseMessage msg = new BaseMessage();
            msg.msgId = source.readString();
            msg.type = source.readInt();
            msg.dataStr = source.readString();
            msg.time = source.readLong();
            msg.chatTo = source.readLong();
            msg.chatFrom = source.readLong();
            msg.chatType = source.readInt();
            msg.msgState = source.readInt();
            msg.owner = source.readLong();
            msg.msgKey = source.readString();
            msg.data = source.readParcelable(MessageContent.class.getClassLoader());
            return msg;
        }

        @Override
        public BaseMessage[] newArray(int size) {
            return new BaseMessage[size];
        }
    };
}
