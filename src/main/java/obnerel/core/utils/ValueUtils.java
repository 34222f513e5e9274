/*
 * Returns an empty string when the package, the meta-data bundle or the key is missing. Any other
 * value is returned as its string form. getAppid reads the KYZH_APPID entry.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取AndroidManifest中application的meta-data配置
 */
public class ValueUtils {

    public static String getValue(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns numeric meta-data, such as an integer app id, into its decimal
            // text.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppid(Context context) {
        return getValue(context, "KYZH_APPID");
    }
}
