/*
 * Reads the screen width and height in pixels from the activity's display metrics.
 */
package obnerel.core.utils;

import android.app.Activity;

public class DeviceHelper {
    public static int deviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
