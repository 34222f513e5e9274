/*
 * Adds each instance to KyzhSdk.activitys on creation and removes it on destruction, so the list
 * holds only the SDK screens that are still alive.
 */
package obnerel.core.base;

import android.app.Activity;
import android.os.Bundle;

import obnerel.core.init.KyzhSdk;

/**
 * SDK所有页面的基类，记录打开的页面，登出时统一关闭
 */
public class KyzhBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KyzhSdk.activitys.add(this);
    }

    @Override
    protected void onDestroy() {
        KyzhSdk.activitys.remove(this);
        super.onDestroy();
    }
}
