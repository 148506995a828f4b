/*
 * Gson-mapped report for one user: time spent, a day string, a count from the count key, six float
 * scores, and for each score an int improvement plus two string fields. Several keys differ from
 * the field names: naoli maps to brains, thinking to think and focus to attention.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;

public class BrainsReportInfo {
    @SerializedName(value = "user_id")
    public long userId;
    @SerializedName(value = "spend_time")
    public int spendTime;
    @SerializedName(value = "day")
    public String days;
    @SerializedName(value = "count")
    public int trainsThisWeek;

    /**
     * The zero initializers equal Java's defaults, so a score missing from the JSON reads 0 either
     * way.
     */
    @SerializedName(value = "naoli")
    public float brains = 0;
    @SerializedName(value = "thinking")
    public float think = 0;
    @SerializedName(value = "flexibility")
    public float flexibility = 0;
    @SerializedName(value = "focus")
    public float attention = 0;
    @SerializedName(value = "speed")
    public float speed = 0;
    @SerializedName(value = "memory")
    public float memory = 0;

    /**
     * Each score has three fields: the _imp key as an int, and the _imp_per and _per keys kept as
     * strings, so those two are not parsed as numbers here.
     */
    @SerializedName(value = "speed_imp")
    public int speedEvo;
    @SerializedName(value = "speed_imp_per")
    public String speedEvoPer;
    @SerializedName(value = "speed_per")
    public String speedPer;
    @SerializedName(value = "memory_imp")
    public int memoryEvo;
    @SerializedName(value = "memory_imp_per")
    public String memoryEvoPer;
    @SerializedName(value = "memory_per")
    public String memoryPer;
    @SerializedName(value = "thinking_imp")
    public int thinkEvo;
    @SerializedName(value = "thinking_imp_per")
    public String thinkEvoPer;
    @SerializedName(value = "thinking_per")
    public String thinkPer;
    @SerializedName(value = "focus_imp")
    public int attentionEvo;
    @SerializedName(value = "focus_imp_per")
    public String attentionEvoPer;
    @SerializedName(value = "focus_per")
    public String attentionPer;
    @SerializedName(value = "flexibility_imp")
    public int flexibilityEvo;
    @SerializedName(value = "flexibility_imp_per")
    public String flexibilityEvoPer;
    @SerializedName(value = "flexibility_per")
    public String flexibilityPer;
    @SerializedName(value = "naoli_imp")
    public int brainsEvo;
    @SerializedName(value = "naoli_imp_per")
    public String brainsEvoPer;
    @SerializedName(value = "naoli_per")
    public String brainsPer;
}
