/*
 * Stores group chat messages in the ChatGroupMessage table, with all columns inherited from
 * BaseMessage. Its CREATOR rebuilds a ChatGroupMessage rather than a plain BaseMessage. It reads
 * fields in exactly the order BaseMessage.writeToParcel writes them, so any change there must be
 * copied here.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ChatGroupMessage")
public class ChatGroupMessage extends BaseMessage {
    public static final Parcelable.Creator<ChatGroupMessage> CREATOR = new Creator<ChatGroupMessage>() {

        @Override
        public ChatGroupMessage createFromParcel(Parcel source) {
            ChatGroupMessage msg = new ChatGroupMessage();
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
            // Last field read; the nested content is restored with MessageContent's class loader.
            msg.data = source.readParcelable(MessageContent.class.getClassLoader());
            return msg;
        }

        @Override
        public ChatGroupMessage[] newArray(int size) {
            return new ChatGroupMessage[size];
        }
    };
}
