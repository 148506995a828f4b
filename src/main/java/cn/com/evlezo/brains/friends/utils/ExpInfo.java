package cn.com.evlezo.brains.friends.utils;

import android.content.Context;
import android.content.res.Resources;

import cn.com.evlezo.brains.R;

/**
 * 表情信息类
 */
public class ExpInfo {

    public int resId;
    public String name;

    /**
     * 表情类,可设置资源图片及对应字符串名称
     *
     * @param resId 对应图片 id
     * @param name  对应字符串名称
     */
    public ExpInfo(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    /**
     * 解析表情名
     *
     * @param context 上下文
     * @param name    表情Name
     * @return ExpInfo
     */
    public static ExpInfo parse(Context context, String name) {
        // Hyphens become underscores and a "p" prefix is added to build a resource name, e.g.
        // "1-2" looks up mipmap "p1_2".
        String _resName = "p" + name.replace("-", "_");
        Resources _res = context.getResources();
        int _resId = _res.getIdentifier(_resName, "mipmap", context.getPackageName());
        // getIdentifier returns 0 when no mipmap matches, so fall back to a transparent drawable
        // and always return a usable id.
        if (_resId == 0) {
            _resId = R.drawable.bg_transparent;
        }
        return new ExpInfo(_resId, name);
    }

}
