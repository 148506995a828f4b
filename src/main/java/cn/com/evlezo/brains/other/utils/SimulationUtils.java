package cn.com.evlezo.brains.other.utils;

import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Builds server-like replies from local data, so list screens can show it through their usual
 * ResultInfo path.
 */
public class SimulationUtils {

    /**
     * A successful reply with an empty data object; callers add data.data themselves. With no
     * count the list has no further pages.
     */
    public static ResultInfo baseResultInfo() {
        ResultInfo _info = new ResultInfo();
        _info.flag = "success";
        _info.data = new JsonObject();
        return _info;
    }

    /**
     * The object as JSON, with the app's Gson, so it reads back the same way.
     */
    public static JsonElement toJson(Object obj) {
        return CommonUtil.getGson().toJsonTree(obj);
    }
}
