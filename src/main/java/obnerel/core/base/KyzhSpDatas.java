/*
 * Process-wide static state shared across the SDK; KyzhLib.init fills the first five fields and
 * showGuoji, and every field starts as an empty string or false, so reads before init see no
 * nulls.
 */
package obnerel.core.base;

/**
 * SDK运行时数据，配置项由KyzhLib.init从AndroidManifest的meta-data读入
 */
public class KyzhSpDatas {
    /**
     * Prefix for request and image URLs; NetCon reads it once, when it builds its client.
     */
    public static String BASEURL = "";
    public static String APP_ID = "";
    public static String CHANNEL_ID = "";
    public static String LOGIN_KEY = "";
    public static String PACKAGE_NAME = "";

    public static String TOKEN = "";
    public static String PRE_TOKEN = "";
    public static String UID = "";
    public static String USERNAME = "";
    public static String PASSWORD = "";
    public static String GUEST_USERNAME = "";
    public static String GUEST_PASSWORD = "";

    public static boolean IDCARD_VERIFY = false;
    public static boolean showVerify = false;
    public static boolean showGuoji = false;
    public static boolean isLoginOut = false;
}
