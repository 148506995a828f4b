/*
 * Stores one-to-one chat messages in the ChatOneMessage table, inheriting every column and
 * writeToParcel from BaseMessage. Its CREATOR mirrors BaseMessage's read order but returns this
 * subclass. getListType supplies the generic type Gson needs to parse a JSON array into a list of
 * these messages.
 */
package cn.obvoto.frame.net.tcp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.List;

@DatabaseTable(tableName = "ChatOneMessage")
public class ChatOneMessage extends BaseMessage {
    public static final Parcelable.Creator<ChatOneMessage> CREATOR = new Creator<ChatOneMessage>() {

        @Override
        public ChatOneMessage createFromParcel(Parcel source) {
            ChatOneMessage msg = new ChatOneMessage();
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
        public ChatOneMessage[] newArray(int size) {
            return new ChatOneMessage[size];
        }
    };

    /**
     * A fresh anonymous TypeToken captures List<ChatOneMessage>, which a plain class literal
     * cannot express because of type erasure.
     */
    public static Type getListType() {
        return new TypeToken<List<ChatOneMessage>>() {}.getType();
    }
}
