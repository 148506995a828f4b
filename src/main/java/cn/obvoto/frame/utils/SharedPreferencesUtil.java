package cn.obvoto.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对一个SharedPreferences文件的读写封装
 */
public class SharedPreferencesUtil {
    private final SharedPreferences mSp;

    public SharedPreferencesUtil(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }

    /**
     * Stores the object as its Gson JSON; null removes the key.
     */
    public void putObjectWithGson(String key, Object obj) {
        putString(key, obj == null ? null : CommonUtil.getGson().toJson(obj));
    }

    /**
     * The object stored by putObjectWithGson, or null when there is none.
     */
    public Object getObjectWithGson(String key, Class<?> cls) {
        String _json = getString(key, null);
        return _json == null ? null : CommonUtil.getGson().fromJson(_json, cls);
    }
}
