// Plain stand-in for JPush's cn.jpush.android.api.TagAliasCallback, the callback type that
// JPushInterface.setAlias takes; the callers pass null, and the stand-in never calls it.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
