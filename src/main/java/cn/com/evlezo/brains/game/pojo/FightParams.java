/*
 * Carries the settings of one battle between screens. Some fields are filled by Gson under their
 * @SerializedName keys, and the whole object travels through a Parcel. writeToParcel and the
 * protected constructor must keep the same field order, which puts status last even though it is
 * declared first. CREATOR routes unparcelling to that constructor.
 */
package cn.com.evlezo.brains.game.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.evlezo.brains.other.pojo.UserInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Battle相关参数
 */
public class FightParams implements Parcelable {

    /**
     * 当前状态
     */
    public int status;

    /**
     * battleId
     */
    @SerializedName("brain_id")
    public long fightId;

    /**
     * Opponent details with no JSON key of their own; they cross the parcel through writeValue, so
     * null is allowed.
     */
    public UserInfo rivalInfo;

    /**
     * 好友id
     */
    @SerializedName("friend_id")
    public long friendId;

    /**
     * 是否是匹配对战
     */
    public boolean isRandom;

    /**
     * 游戏 id
     */
    @SerializedName("game_id")
    public long gameId;

    /**
     * 游戏 --- 类型
     */
    @SerializedName("game_type")
    public int gameType;

    /**
     * 游戏名称
     */
    @SerializedName("game_name")
    public String gameName;

    /**
     * 游戏 --- 图标地址
     */
    @SerializedName("game_face")
    public String gameImg;

    public FightParams() {
    }

    protected FightParams(Parcel in) {
        fightId = in.readLong();
        // readValue needs a class loader that can see UserInfo to rebuild the object that
        // writeValue stored together with its type.
        rivalInfo = (UserInfo) in.readValue(UserInfo.class.getClassLoader());
        friendId = in.readLong();
        // The boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isRandom = in.readByte() != 0;
        gameId = in.readLong();
        gameType = in.readInt();
        gameName = in.readString();
        gameImg = in.readString();
        // status is last in the stream to match writeToParcel, not its place among the fields.
        status = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fightId);
        // writeValue tags the value with its type so the matching readValue can rebuild it;
        // UserInfo must be a type Parcel can write this way.
        dest.writeValue(rivalInfo);
        dest.writeLong(friendId);
        dest.writeByte((byte) (isRandom ? 1 : 0));
        dest.writeLong(gameId);
        dest.writeInt(gameType);
        dest.writeString(gameName);
        dest.writeString(gameImg);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<FightParams> CREATOR = new Parcelable.Creator<FightParams>() {

        @Override
        public FightParams createFromParcel(Parcel source) {
            return new FightParams(source);
        }

        @Override
        public FightParams[] newArray(int size) {
            return new FightParams[size];
        }
    };
}
