/*
 * Static state: the context that init sets and the SDK Activities that KyzhBaseActivity tracks.
 */
package obnerel.core.init;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class KyzhSdk {
    public static Context Kyzhcontext;
    public static List<Activity> activitys = new ArrayList<>();
}
