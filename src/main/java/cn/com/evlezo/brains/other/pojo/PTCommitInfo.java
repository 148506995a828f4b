/*
 * Stores one finished training run as a local PTCommitTable row: its total score, its per-item
 * records serialized to JSON, its start time and signature, and an isCommit flag.
 */
package cn.com.evlezo.brains.other.pojo;

import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PTCommitTable")
public class PTCommitInfo {

    /**
     * Assigned by ORMLite on insert and 0 until then.
     */
    @DatabaseField(columnName = "DbId", generatedId = true)
    public int dbId;
    @DatabaseField(columnName = "PtResult")
    public String result;
    @DatabaseField(columnName = "Integral")
    public int integral;
    @DatabaseField(columnName = "AddTime")
    @SerializedName("training_time")
    public long time;
    @DatabaseField(columnName = "sign")
    public String sign;
    @DatabaseField(columnName = "isCommit")
    public boolean isCommit;

    public PTCommitInfo() {
    }

    /**
     * Serializes the records with the shared Gson from CommonUtil; isCommit stays false for a
     * newly built run.
     */
    public PTCommitInfo(int score, TRCommitInfo[] mRecords, long start) {
        integral = score;
        result = CommonUtil.getGson().toJson(mRecords);
        time = start;
        sign = genSign(mRecords);
    }

    public String genSign(TRCommitInfo[] mRecords) {
        return null;
    }
}
