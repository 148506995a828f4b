package cn.obvoto.frame.pojo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 服务器返回的通用结果：{"flag", "info", "count", "time", "data":{"data", "count"}}
 */
public class ResultInfo {
    public String flag;
    public String info;
    public JsonElement data;
    public int count;
    public long time;

    /**
     * data.data, or null when data is no object or holds no data member.
     */
    public JsonElement getDataData() {
        JsonElement _member = getDataMember("data");
        return _member == null || _member.isJsonNull() ? null : _member;
    }

    /**
     * 分页的总数：data.count，没有时为顶层的count
     */
    public int getDataCount() {
        JsonElement _member = getDataMember("count");
        return _member == null || _member.isJsonNull() ? count : _member.getAsInt();
    }

    public int getCount() {
        return count;
    }

    private JsonElement getDataMember(String name) {
        if (data != null && data.isJsonObject()) {
            return ((JsonObject) data).get(name);
        }
        return null;
    }
}
