/*
 * Compile-time constants shared by the app for networking, response keys, paging, date formats and
 * UI timing. URL_FORMAT and URL_FORMAT_API take two positional arguments through String.format, so
 * format(URL_FORMAT, x, y) appends a=x&m=y after index.php?.
 */
package cn.obvoto.frame.utils;

public interface RKConfig {

    public static final int NET_TIMEOUT = 15000;
    public static final int NET_RETRY_COUNT = 3;

    public static final boolean isTestMode = false;

    public static final String BASE_URL = "http://www.app-server.example/";

    public static final String BASE_URL_INDEX = BASE_URL + "index.php?";
    public static final String URL_FORMAT = BASE_URL_INDEX + "a=%1$s&m=%2$s";
    public static final String URL_FORMAT_API = BASE_URL + "api.php?a=%1$s&m=%2$s";

    public static final String KEY_DATA = "data";
    public static final String KEY_OTHER = "other";
    public static final String KEY_PAGE_COUNT = "count";

    public static final String PARAM_PAGE = "page";


    public static final String CUSTOMER_SERVICE_NUMBER = "4000000000";

    /**
     * 120000 ms, which is two minutes.
     */
    public static final long AUTH_CODE_INTERVAL = 120 * 1000;

    public static final String EXP_SEP = "\u3ab2";
    public static final String EXP_FORMAT = "\u3ab2%s\u3ab2";

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * kk counts hours from 1 to 24, so midnight formats as 24.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd kk:mm";

    public static final boolean payOne = true;

    public static final int BANNER_PLAY_DELAY = 3000;
}
