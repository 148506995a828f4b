package cn.com.evlezo.brains.game.pojo;

import cn.com.evlezo.brains.other.pojo.UserInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Battle匹配情况
 */
public class BattleMatchInfo extends UserInfo {

    /**
     * Battle id
     */
    @SerializedName("battle_id")
    public long battleId;

    /**
     * 游戏id
     */
    @SerializedName("game_id")
    public long gameId;

    /**
     * 游戏图标链接
     */
    @SerializedName("game_pic")
    public String gameImg;

    /**
     * 游戏名称
     */
    @SerializedName("game_name")
    public String gameName;

    /**
     * 是否智能陪战
     */
    @SerializedName("robot")
    public int matchStatus;

    /**
     * 正确题目个数
     */
    @SerializedName("right_count")
    public int rightCount;

    /**
     * 错误题目个数
     */
    @SerializedName("wrong_count")
    public int wrongCount;
}
