/*
 * Gson-only holder for a finished battle's outcome, pairing one player's identity, stats and score
 * with the opponent's under the other_ prefixed keys.
 */
package cn.com.evlezo.brains.game.pojo;

import com.google.gson.annotations.SerializedName;

public class BattleResultInfo {

    @SerializedName("brain_id")
    public long fightId;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("nickname")
    public String nickName;

    /**
     * JSON sex lands in gender and other_sex in otherGender; the numbers are passed through
     * unchanged.
     */
    @SerializedName("sex")
    public int gender;

    @SerializedName("brains_per")
    public String brainsPer;

    /**
     * 获胜率
     */
    @SerializedName("chances")
    public String winRate;

    /**
     * 头像链接
     */
    @SerializedName("face")
    public String portrait;

    @SerializedName("other_user_id")
    public long otherUserId;

    @SerializedName("other_nickname")
    public String otherNickName;

    @SerializedName("other_sex")
    public int otherGender;

    @SerializedName("other_brains_per")
    public String otherBrainsPer;

    @SerializedName("other_chances")
    public String otherWinRate;

    @SerializedName("other_face")
    public String otherPortrait;

    @SerializedName("other_score")
    public int otherScore;

    public int score;
}
