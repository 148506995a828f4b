/*
 * Gson-mapped banner entry read from JSON keys such as banner_id and banner_pic; getListType gives
 * the generic type for parsing an array of them.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AdsInfo {
    @SerializedName(value = "banner_id")
    public long bannerId;
    @SerializedName(value = "goods_id")
    public long goodId;
    @SerializedName(value = "banner_pic")
    public String img;
    @SerializedName(value = "type")
    public int type;
    @SerializedName(value = "banner_url")
    public String url;

    /**
     * Each call builds a new TypeToken for List<AdsInfo>.
     */
    public static Type getListType() {
        return new TypeToken<List<AdsInfo>>() {}.getType();
    }
}
