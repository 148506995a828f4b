package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 周报告
 */
public class WeekReportInfo
{

    /**
     * 本周积分
     */
    @SerializedName("integral")
    public int integral;

    /**
     * 脑力占比.
     */
    @SerializedName("naoli_per")
    public String brainsPer;
    /**
     * 天数.
     */
    @SerializedName("day")
    public int trainsDays;

    /**
     * 次数
     */
    @SerializedName("count")
    public int trainsCount;

    /**
     * 脑粒子等级
     */
    @SerializedName("level")
    public String level;

    /**
     * 脑力进化增长
     */
    @SerializedName("ts_naoli")
    public String brainsEvoPer;

    /**
     * 提醒内容.
     */
    @SerializedName("remind_content")
    public String remind;



}
