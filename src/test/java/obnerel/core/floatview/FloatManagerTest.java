/*
 * Checks the window-level floating ball shown after login. The ball is found among the views in
 * Robolectric's window manager, dragged with synthetic touch events, timed on the main looper's
 * fake clock and closed through FloatUtils. lp is fetched once and read after each drag, so the
 * ball changes that same WindowManager.LayoutParams object in place.
 */
package obnerel.core.floatview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;

import obnerel.core.SdkTestBase;
import obnerel.core.ui.usercenter.KyzhUserCenterActivity;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatManagerTest extends SdkTestBase {

    /** The window ball after login snaps to the nearest edge, half-hides, opens the user centre, closes. */
    @Test
    public void windowBallSnapsHalfHidesOpensUserCentreAndCloses() {
        loginVerified("");
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        FloatView ball = null;
        for (View v : wm.getViews()) if (v instanceof FloatView) ball = (FloatView) v;
        assertNotNull(ball);
        final FloatView shown = ball;
        // The image loads asynchronously, so the checks wait for it.
        waitFor(() -> shown.getDrawable() != null);
        DisplayMetrics dm = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        drag(ball, 10, dm.widthPixels - 10);
        // Snapping right puts x at the larger screen side, e.g. 1920 on a 1080 by 1920 display,
        // not at width minus ball width.
        assertEquals(Math.max(dm.widthPixels, dm.heightPixels), lp.x);
        drag(ball, dm.widthPixels - 10, 60);
        assertEquals(0, lp.x);
        assertEquals(0f, ball.getTranslationX(), 0);
        // Seven seconds of fake time in steps of one, three and three seconds.
        for (int s : new int[]{1, 3, 3}) pass(s * 1000);
        // Integer division: a measured width of 100 gives 100/3*2 = 66, so the ball sits shifted
        // 66 px left.
        assertEquals(-(ball.getMeasuredWidth() / 3 * 2), ball.getTranslationX(), 0);
        assertTrue(ball.getTranslationX() < 0);
        ball.performClick();
        assertEquals(KyzhUserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        FloatUtils.closeFloatWindow();
        assertFalse(wm.getViews().contains(ball));
    }

    private static void drag(View ball, int from, int to) {
        // Touches at y 200; the 100 ms pause puts time on the looper clock between the down event
        // and the move.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 200, 0));
        pass(100);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 200, 0));
    }

    private static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
