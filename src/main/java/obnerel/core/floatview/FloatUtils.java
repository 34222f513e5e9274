/*
 * Keeps at most one window-level floating ball. Each show first closes any earlier ball, then
 * builds a FloatManager on the Activity's WindowManager, adds a new FloatView and wires clicks so
 * that they open the user center.
 */
package obnerel.core.floatview;

import android.app.Activity;
import android.view.View;

import obnerel.core.listener.EmptyListener;
import obnerel.core.ui.usercenter.KyzhUserCenterActivity;

/**
 * 窗口悬浮球的显示与关闭
 */
public class FloatUtils {
    private static FloatManager floatManager;
    private static FloatView floatView;

    public static void showFloatWindow(final Activity activity) {
        closeFloatWindow();
        floatManager = new FloatManager(activity, activity.getWindowManager());
        floatView = new FloatView(activity);
        floatManager.addWindowView(floatView);
        // The click handler captures this local reference rather than the static field, which
        // closeFloatWindow later sets to null.
        final FloatManager manager = floatManager;
        floatManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.floatListener.notice();
            }
        }, new EmptyListener() {
            @Override
            public void notice() {
                KyzhUserCenterActivity.start(activity);
            }
        });
    }

    public static void closeFloatWindow() {
        // Removal is skipped when nothing was added, but both fields are reset either way, so the
        // next show starts fresh.
        if (floatManager != null && floatManager.isAddedWindow()) {
            floatManager.clearAllMessage();
            floatManager.removeWindowView(floatView);
        }
        floatManager = null;
        floatView = null;
    }
}
