/*
 * Holds a training reminder setting from the server (weekdays, time of day and on or off state)
 * and turns its comma list and clock text into int arrays. equals compares the three raw fields,
 * so two settings match only when their strings are equal, not when they parse to the same values.
 */
package cn.com.evlezo.brains.other.pojo;

import cn.obvoto.frame.utils.StringUtil;

import com.google.gson.annotations.SerializedName;

public class NotifyTrainsInfo {
    /**
     * 提醒日期。0=周日，1=周一，2=周二，3=周三，4=周四，5=周五，6=周六。多选用逗号分隔，无日期值为空
     */
    @SerializedName("remind_date")
    public String dateStr;
    /**
     * 提醒时间。eg: 22:22
     */
    @SerializedName("remind_time")
    public String timeStr;
    /**
     * 0=关闭，1=开启
     */
    @SerializedName("remind_status")
    public int remindStatus;

    /**
     * 解析提醒日期
     *
     * @return 提醒日期数组，0为周日，1为周一；无数据时为null
     */
    public int[] getDates() {
        // Example: "1,3,5" gives {1,3,5}, and an entry that fails to parse stays 0, the same value
        // as Sunday.
        int[] temps = null;
        if (!StringUtil.isEmptyString(dateStr)){
            String[] strs = dateStr.split(",");
            temps = new int[strs.length];
            for (int j = 0; j < strs.length; j++) {
                try {
                    temps[j] = Integer.valueOf(strs[j]);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return temps;
    }

    /**
     * 解析提醒时间
     *
     * @return int数组，int[0] 表示小时，int[1] 表示分钟，无数据时均为0
     */
    public int[] getTimes() {
        // Example: "22:22" gives {22,22} and "8" gives {8,0}; a third part overruns the two-slot
        // array, and the catch drops it.
        int[] temps = new int[2];
        if (timeStr != null) {
            String times[] = timeStr.split(":");
            for (int i = 0; i < times.length; i++) {
                try {
                    temps[i] = Integer.valueOf(times[i]);
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return temps;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NotifyTrainsInfo) {
            NotifyTrainsInfo in = (NotifyTrainsInfo) o;
            if (StringUtil.isEqualsString(dateStr, in.dateStr)
                    && StringUtil.isEqualsString(timeStr, in.timeStr)
                    && remindStatus == in.remindStatus) {
                return true;
            }
        }

        return false;
    }
}
