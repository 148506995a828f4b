/*
 * A user record for a test report. It adds the average score, which is read from the JSON field
 * score_avg.
 */
package cn.com.evlezo.brains.personal.pojo;

import cn.com.evlezo.brains.other.pojo.UserInfo;

import com.google.gson.annotations.SerializedName;

public class TestReportInfo extends UserInfo {

    /**
     * 平均得分
     */
    @SerializedName(value = "score_avg")
    public float avgScore;

}
