/*
 * Wraps the app-private preferences file named by NAME with string and boolean getters and
 * setters, and stores the user-agreement flag. Writes use apply, so they reach memory at once and
 * disk asynchronously. The static helpers build a new wrapper over the same file on each call.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    /**
     * Public key names for callers. The agreement key stays private and is reached only through
     * agreeXieYi and isAgreeXieYi.
     */
    public static final String KYZH_PRE_TOKEN = "KYZH_PRE_TOKEN";
    public static final String KYZH_UID = "KYZH_UID";
    public static final String KYZH_MEMBER = "KYZH_MEMBER";
    public static final String KYZH_FIRSTSHOW = "KYZH_FIRSTSHOW";
    private static final String KYZH_XIEYI = "KYZH_XIEYI";
    private static final String NAME = "kyzh_sdk";

    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply returns immediately, and a value read back right afterwards is already visible.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 记录是否同意用户协议
     */
    public static void agreeXieYi(Context context, boolean agree) {
        new SPUtils(context).putBoolean(KYZH_XIEYI, agree);
    }

    public static boolean isAgreeXieYi(Context context) {
        // Defaults to false, so a fresh install counts as not agreed.
        return new SPUtils(context).getBoolean(KYZH_XIEYI, false);
    }
}
