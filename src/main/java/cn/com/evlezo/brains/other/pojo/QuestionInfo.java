/*
 * Holds one question item parsed by Gson from the server.
 */
package cn.com.evlezo.brains.other.pojo;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class QuestionInfo {
    @SerializedName("question_id")
    public int id;
    @SerializedName("question_name")
    public String question;
    public String url;      // 客户端整合， 而非服务器给出

    /**
     * Supplies List<QuestionInfo> so Gson can parse a JSON array into this class.
     */
    public static Type getListType() {
        return new TypeToken<List<QuestionInfo>>() {
        }.getType();
    }
}
