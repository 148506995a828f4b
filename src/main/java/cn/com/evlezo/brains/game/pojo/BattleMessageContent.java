/*
 * Battle message payload, a MessageContent subtype whose fields Gson fills from the JSON keys
 * given by @SerializedName, and which can also travel in a Parcel. The parcel constructor reads
 * the superclass part first and then its own fields in exactly the order writeToParcel writes
 * them.
 */
package cn.com.evlezo.brains.game.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.obvoto.frame.net.tcp.pojo.MessageContent;

import com.google.gson.annotations.SerializedName;

public class BattleMessageContent extends MessageContent {

    /**
     * The JSON key battle_id fills fightId, whereas BattleResultInfo maps its own fightId from
     * brain_id.
     */
    @SerializedName("battle_id")
    public long fightId;

    @SerializedName("game_id")
    public long gameId;

    public int sex;

    public String content;

    @SerializedName("brains_per")
    public String brainsPer;

    /**
     * 百分数
     */
    @SerializedName("chances")
    public String winRate;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("face")
    public String portrait;

    @SerializedName("other_user_id")
    public long otherUserId;

    public BattleMessageContent() {
    }

    /**
     * gameId is read before fightId, the reverse of the declaration order, to mirror
     * writeToParcel; reordering one side without the other shifts every later value.
     */
    public BattleMessageContent(Parcel parcel) {
        super(parcel);
        gameId = parcel.readLong();
        fightId = parcel.readLong();
        sex = parcel.readInt();
        content = parcel.readString();
        brainsPer = parcel.readString();
        winRate = parcel.readString();
        userId = parcel.readLong();
        portrait = parcel.readString();
        otherUserId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first because the parcel constructor calls super(parcel)
        // before reading these.
        super.writeToParcel(dest, flags);
        dest.writeLong(gameId);
        dest.writeLong(fightId);
        dest.writeInt(sex);
        dest.writeString(content);
        dest.writeString(brainsPer);
        dest.writeString(winRate);
        dest.writeLong(userId);
        dest.writeString(portrait);
        dest.writeLong(otherUserId);
    }

    /**
     * Typed as Creator<MessageContent> yet always builds BattleMessageContent, so code that
     * unparcels through the base type gets this subtype back.
     */
    public static final Parcelable.Creator<MessageContent> CREATOR = new Parcelable.Creator<MessageContent>() {

        @Override
        public MessageContent createFromParcel(Parcel in) {
            return new BattleMessageContent(in);
        }

        @Override
        public MessageContent[] newArray(int size) {
            return new BattleMessageContent[size];
        }
    };
}
