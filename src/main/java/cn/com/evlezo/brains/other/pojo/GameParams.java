/*
 * Carries what is needed to launch one game session (which game and where its page is, difficulty,
 * player and rival identity, play mode and result counters) and is Parcelable so it can be handed
 * to the game screen. The three argument constructors fill the game fields from raw values or from
 * a GameInfo; player, rival and counter fields are set afterwards by direct assignment. The Parcel
 * format pairs each boxed value with a presence byte and must stay in step between writeToParcel
 * and the Parcel constructor. The @Until marks only take effect when Gson is built with a version.
 */
package cn.com.evlezo.brains.other.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.evlezo.brains.other.utils.BrainsUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Until;

public class GameParams implements Parcelable {
    /**
     * The PLAY_TYPE_ constants are the values stored in playType, in the same order as the mode
     * list on that field.
     */
    @Until(0d)
    public final static int PLAY_TYPE_SINGLE = 0;
    @Until(0d)
    public final static int PLAY_TYPE_TRAINS = 1;
    @Until(0d)
    public final static int PLAY_TYPE_AFTER_REGISTER = 2;
    @Until(0d)
    public final static int PLAY_TYPE_CONTEST = 3;      // 匹配模式
    @Until(0d)
    public final static int PLAY_TYPE_FIGHT = 4;
    @Until(0d)
    public final static int PLAY_TYPE_FRIEND = 5;
    /**
     * When Gson is built with a version of 2 or higher, these game identity fields are left out of
     * its JSON; with no version set they are written.
     */
    @Until(2d)
    public long gameId;
    @Until(2d)
    public String url;
    @Until(2d)
    public String gameName;
    @Until(2d)
    public String imgUrl;
    public int gameModel;    // 游戏模式

    public int gameDiff;
    /**
     * Boxed so that an absent value can be told apart from zero; the parcel code writes a presence
     * byte before each boxed field.
     */
    public Long userId;
    public String userNick;
    public String userPortrait;
    public Long rivalUserId;
    public String rivalUserNick;
    public String rivalPortrait;
    @Until(0d)
    public boolean needCalcScore;
    /**
     * 0 是单机模式 1 是在线训练模式 2 是注册后的模式3 匹配模式 4对战模式 5约战模式
     */
    public int playType;
    public String submitDataUrl;
    /**
     * 正确答案数量
     */
    public Integer rightCount;
    public Integer wrongCount;
    /**
     * 是否为机器人
     */
    public Integer isRobot;
    /**
     * 对战模式时的对战id
     */
    @SerializedName("battleId")
    public Long battleId;

    public GameParams() {
    }

    /**
     * @param url      游戏入口地址
     * @param gameNick 游戏名称
     * @param gameDiff 难度
     */
    public GameParams(String url, String gameNick, String logoUrl, long gameId, int gameModel, int gameDiff,
                      int playType) {
        this.url = url;
        this.gameName = gameNick;
        this.gameDiff = gameDiff;
        this.imgUrl = logoUrl;
        this.gameModel = gameModel;
        this.gameId = gameId;
        this.playType = playType;
    }

    /**
     * Same as the previous constructor, but it also sets needCalcScore, which the other one leaves
     * false.
     */
    public GameParams(String url, String gameNick, String logoUrl, long gameId, int gameModel, int gameDiff,
                      int playType, boolean needCalcScore) {
        this.url = url;
        this.gameName = gameNick;
        this.gameDiff = gameDiff;
        this.imgUrl = logoUrl;
        this.gameModel = gameModel;
        this.gameId = gameId;
        this.needCalcScore = needCalcScore;
        this.playType = playType;
    }

    /**
     * Built-in games load from assets keyed by the id as a string, downloaded ones from a local
     * path keyed by the numeric id.
     */
    public GameParams(GameInfo gameInfo, int gameModel, int gameDiff, int playType, boolean needCalcScore) {
        this.url = gameInfo.isInner ? BrainsUtils.getGameUrlAssets(String.valueOf(gameInfo.gameId))
                : BrainsUtils.getGameLocalPath(gameInfo.gameId);
        this.gameName = gameInfo.gameName;
        this.gameDiff = gameDiff;
        this.imgUrl = gameInfo.imgUrl;
        this.gameModel = gameModel;
        this.gameId = gameInfo.gameId;
        this.needCalcScore = needCalcScore;
        this.playType = playType;
    }

    /**
     * Reads in writeToParcel's order; each 1 marker byte is followed by its value, and a 0 marker
     * leaves the field null. For example, a null battleId is written as a single 0 byte and read
     * back as null.
     */
    protected GameParams(Parcel in) {
        imgUrl = in.readString();
        gameId = in.readLong();
        gameName = in.readString();
        url = in.readString();
        gameModel = in.readInt();
        gameDiff = in.readInt();
        userNick = in.readString();
        if (in.readByte() == 1) {
            userId = in.readLong();
        }
        userPortrait = in.readString();
        if (in.readByte() == 1) {
            rivalUserId = in.readLong();
        }
        rivalUserNick = in.readString();
        rivalPortrait = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 written for needCalcScore.
        needCalcScore = in.readByte() != 0;
        playType = in.readInt();
        submitDataUrl = in.readString();
        if (in.readByte() == 1) {
            rightCount = in.readInt();
        }
        if (in.readByte() == 1) {
            wrongCount = in.readInt();
        }
        if (in.readByte() == 1) {
            isRobot = in.readInt();
        }
        if (in.readByte() == 1) {
            battleId = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeLong(gameId);
        dest.writeString(gameName);
        dest.writeString(url);
        dest.writeInt(gameModel);
        dest.writeInt(gameDiff);
        dest.writeString(userNick);
        // Unboxing a null Long for writeLong would throw, so a null value is written as only a 0
        // marker byte.
        if (userId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(userId);
        }
        dest.writeString(userPortrait);
        if (rivalUserId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(rivalUserId);
        }
        dest.writeString(rivalUserNick);
        dest.writeString(rivalPortrait);
        dest.writeByte((byte) (needCalcScore ? 1 : 0));
        dest.writeInt(playType);
        dest.writeString(submitDataUrl);
        if (rightCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(rightCount);
        }
        if (wrongCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(wrongCount);
        }
        if (isRobot == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isRobot);
        }
        if (battleId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(battleId);
        }
    }

    public static final Parcelable.Creator<GameParams> CREATOR = new Creator<GameParams>() {
        @Override
        public GameParams createFromParcel(Parcel in) {
            return new GameParams(in);
        }

        @Override
        public GameParams[] newArray(int size) {
            return new GameParams[size];
        }
    };
}
