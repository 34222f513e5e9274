/*
 * Checks the ball that FloatWinManager adds inside an Activity's content view rather than as a
 * window. It is driven with synthetic touches at y 300 and advanced on the main looper's fake
 * clock. The second test shows the ball before the Activity is laid out to check that its position
 * uses the size measured later.
 */
package obnerel.core.htfloatwin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import obnerel.core.SdkTestBase;
import obnerel.core.ui.usercenter.KyzhUserCenterActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FloatWinManagerTest extends SdkTestBase {

    /** The in-activity ball sits in the content, half-hides, a tap opens the user centre, a drag snaps right, hide removes it. */
    @Test
    public void activityBallHalfHidesOpensUserCentreAndHides() {
        FloatWinManager.getInstance().showFloatWin(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        // showFloatWin appends the ball, so it is the last child of the content view.
        FloatView ball = (FloatView) content.getChildAt(content.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six seconds the ball is shifted left by half its width, e.g. -50 for a 100 px
        // ball; the width check rules out a trivial zero match.
        assertEquals(-ball.getWidth() * 0.5f, ball.getTranslationX(), 0.5f);
        assertTrue(ball.getWidth() > 0);
        touch(ball, MotionEvent.ACTION_DOWN, 5);
        // Down and up at the same x with no move counts as a tap.
        touch(ball, MotionEvent.ACTION_UP, 5);
        assertEquals(KyzhUserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        int width = game.getWindow().getDecorView().getWidth();
        touch(ball, MotionEvent.ACTION_DOWN, 5);
        // Two thirds of the width is past the middle, e.g. 320 of 480, so the ball snaps right.
        touch(ball, MotionEvent.ACTION_MOVE, width * 2 / 3);
        touch(ball, MotionEvent.ACTION_UP, width * 2 / 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Snapped right means the left edge sits at decor width minus ball width.
        assertEquals(width - ball.getWidth(), ball.getX(), 0.5f);
        FloatWinManager.getInstance().hideFloatWin();
        assertNull(ball.getParent());
    }

    /** A ball made as the activity opens, before its layout, starts at 60 % of the height and snaps to the right edge. */
    @Test
    public void ballMadeBeforeLayoutUsesTheLaidOutSize() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        FloatWinManager.getInstance().showFloatWin(c.get());
        // The ball already exists before the Activity starts and is laid out.
        c.start().resume().visible();
        idle();
        View decor = c.get().getWindow().getDecorView();
        // Child 0 because the plain Activity's content view holds nothing else.
        FloatView ball = (FloatView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        // Sixty percent of the laid-out height, e.g. 480 for an 800 px decor.
        assertEquals(decor.getHeight() * 0.6f, ball.getY(), 0.5f);
        touch(ball, MotionEvent.ACTION_DOWN, 5);
        touch(ball, MotionEvent.ACTION_MOVE, decor.getWidth() * 2 / 3);
        touch(ball, MotionEvent.ACTION_UP, decor.getWidth() * 2 / 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(decor.getWidth() - ball.getWidth(), ball.getX(), 0.5f);
        FloatWinManager.getInstance().hideFloatWin();
    }

    private static void touch(FloatView ball, int action, int x) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
    }
}
