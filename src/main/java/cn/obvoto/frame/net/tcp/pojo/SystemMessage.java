/*
 * Stores system messages in the SystemMessage table, using BaseMessage's columns. Its CREATOR
 * returns a SystemMessage and reads fields in the order BaseMessage.writeToParcel writes them. It
 * ends with the nested content, read through MessageContent's class loader. The two must stay in
 * step for the Parcel round trip to work.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SystemMessage")
public class SystemMessage extends BaseMessage {
    public static final Parcelable.Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {

        @Override
        public SystemMessage createFromParcel(Parcel source) {
            SystemMessage msg = new SystemMessage();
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
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
