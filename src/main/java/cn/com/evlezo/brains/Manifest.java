package cn.com.evlezo.brains;

/**
 * Permission name string, prefixed with the app package cn.com.evlezo.brains.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.com.evlezo.brains.permission.JPUSH_MESSAGE";
    }
}
