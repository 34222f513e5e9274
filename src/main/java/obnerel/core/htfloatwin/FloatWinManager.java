/*
 * Singleton that keeps at most one in-page floating ball, added directly to the Activity's content
 * view. Each show first hides any previous ball, and a click on the ball opens the user center.
 */
package obnerel.core.htfloatwin;

import android.app.Activity;
import android.view.ViewGroup;

import obnerel.core.ui.usercenter.KyzhUserCenterActivity;

/**
 * 页面内悬浮球的显示与隐藏
 */
public class FloatWinManager {
    public static final String TAG = "FloatWinManager";
    private static final FloatWinManager instance = new FloatWinManager();
    private FloatView floatView;

    private FloatWinManager() {
    }

    public static FloatWinManager getInstance() {
        return instance;
    }

    public void showFloatWin(final Activity activity) {
        hideFloatWin();
        floatView = new FloatView(activity);
        floatView.setFloatClickListener(new FloatView.FloatClickListener() {
            @Override
            public void click() {
                KyzhUserCenterActivity.start(activity);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView);
    }

    public void hideFloatWin() {
        if (floatView != null) {
            // The ball's timer is cancelled before the view is detached; hiding still works if the
            // view has already lost its parent.
            floatView.timer.cancel();
            if (floatView.getParent() != null) {
                ((ViewGroup) floatView.getParent()).removeView(floatView);
            }
            floatView = null;
        }
    }
}
