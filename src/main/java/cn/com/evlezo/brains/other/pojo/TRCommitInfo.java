/*
 * Holds one training result, mapped by ORMLite to a table row and by Gson to a JSON payload. The
 * field constructor assigns every value and then derives sign from gameId, score, spendTime,
 * trainsTime and integral. The second constructor takes those values from a GameInfo and a
 * GameOverInfo and may then replace the default difficulty. Because sign is computed only once, a
 * later change to any of those five fields leaves it stale until generateSign is called again.
 */
package cn.com.evlezo.brains.other.pojo;

import cn.com.evlezo.brains.other.utils.BrainsUtils;
import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 提交训练报告.
 */
@DatabaseTable(tableName = "TRCommitInfoTable")
public class TRCommitInfo
{
    /**
     * Primary key that ORMLite assigns on insert; an object that was never saved keeps the default
     * 0.
     */
    @DatabaseField(columnName = "DbID", generatedId = true)
    @Expose(serialize = false, deserialize = false)
    public long dbId;//数据库ID.

    /**
     * 难度，默认为1.
     */
    public int diff = 1;

    /**
     * 游戏ID.
     */
    @SerializedName("game_id")
    @DatabaseField(columnName = "GameId")
    public long gameId;

    /**
     * 训练分数.
     */
    @SerializedName("training_grade")
    @DatabaseField(columnName = "Score")
    public float score;

    /***
     * 训练能力: 记忆.
     */
    @SerializedName("memory")
    @DatabaseField(columnName = "Memory")
    public String memory;

    /**
     * 训练能力: 处理速度.
     */
    @SerializedName("speed")
    @DatabaseField(columnName = "Speed")
    public String speed;

    /**
     * 训练能力: 注意力.
     */
    @SerializedName("focus")
    @DatabaseField(columnName = "Attention")
    public String attention;

    /**
     * 训练能力: 灵活性.
     */
    @SerializedName("flexibility")
    @DatabaseField(columnName = "Flexibility")
    public String flexibility;

    /**
     * 训练能力: 思考性.
     */
    @SerializedName("thinking")
    @DatabaseField(columnName = "Think")
    public String think;

    /**
     * 训练时间，单位秒.
     */
    @SerializedName("spend_time")
    @DatabaseField(columnName = "SpendTime")
    public int spendTime;

    @SerializedName("training_time")
    @DatabaseField(columnName = "TrainsTime")
    public long trainsTime;

    /**
     * 通过训练获得的积分.
     */
    public int integral;

    /**
     * 训练签名
     */
    @SerializedName("sign")
    @DatabaseField(columnName = "Sign")
    public String sign;

    /**
     * Used when ORMLite or Gson creates the object by reflection; sign is not computed here.
     */
    public TRCommitInfo()
    {
    }

    public TRCommitInfo(long gameId, float score,
                        String memory, String speed, String attention, String flexibility, String think,
                        int spendTime, long trainsTime,
                        int integral)
    {
        this.gameId = gameId;
        this.score = score;
        this.memory = memory;
        this.speed = speed;
        this.attention = attention;
        this.flexibility = flexibility;
        this.think = think;
        this.spendTime = spendTime;
        this.trainsTime = trainsTime;
        this.integral = integral;
        // Must stay last: generateSign reads the fields assigned above, so calling it earlier
        // would hash zeros and nulls.
        this.sign = generateSign();
    }

    public TRCommitInfo(GameInfo gi, GameOverInfo goi,long trainsTime)
    {
        // battleTime is divided with integer arithmetic, so 65999 becomes 65 and the fraction is
        // dropped.
        this(goi.gameId,goi.score,gi.memoryOcc,gi.speedOcc,gi.attentionOcc,gi.flexibilityOcc,gi.thinkOcc
        ,goi.battleTime/1000,trainsTime,goi.integral);
        // Only for gameType 2 is diff recomputed from gameStartDiff and battleDif by
        // BrainsUtils.getGameDiff. diff is not part of the sign, so setting it after the sign was
        // built leaves the sign unchanged.
        if(gi.gameType == 2)//类竟技模式。
        {
            this.diff = BrainsUtils.getGameDiff(goi.gameStartDiff,goi.battleDif);
        }
    }


    public String generateSign()
    {
        String sign;
        // With integral 0 or negative the integral term is left out. For example, gameId 7, score
        // 90f, spendTime 65 and trainsTime 1000 give
        // game_id=7,training_grade=90.0,spend_time=65,training_time=1000 before hashing.
        if (integral > 0) {
            String _format = "game_id=%1$d,training_grade=%2$s,spend_time=%3$d,training_time=%4$d,integral=%5$d";
            // score goes through String.valueOf, so a whole float such as 90f is written as 90.0,
            // not 90, and the hash depends on that form.
            sign = StringUtil.calcMD5(String.format(_format, gameId, String.valueOf(score), spendTime, trainsTime, integral));
        } else {
            String _format = "game_id=%1$d,training_grade=%2$s,spend_time=%3$d,training_time=%4$d";
            sign = StringUtil.calcMD5(String.format(_format, gameId, String.valueOf(score), spendTime, trainsTime));
        }
        return sign;
    }


}
