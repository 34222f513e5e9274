package obnerel.core.htfloatwin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import obnerel.core.SdkTestBase;
import obnerel.core.ui.usercenter.KyzhUserCenterActivity;
import org.junit.Test;

public class FloatWinManagerTest extends SdkTestBase {

    /** Job 26: the in-activity ball sits in the content, half-hides, a tap opens the user centre, a drag snaps right, hide removes it. */
    @Test
    public void activityBallHalfHidesOpensUserCentreAndHides() {
        FloatWinManager.getInstance().showFloatWin(game);
        ViewGroup content = game.findViewById(android.R.id.content);
        FloatView ball = (FloatView) content.getChildAt(content.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(-ball.getWidth() * 0.5f, ball.getTranslationX(), 0.5f);
        assertTrue(ball.getWidth() > 0);
        touch(ball, MotionEvent.ACTION_DOWN, 5);
        touch(ball, MotionEvent.ACTION_UP, 5);
        assertEquals(KyzhUserCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        int width = game.getWindow().getDecorView().getWidth();
        touch(ball, MotionEvent.ACTION_DOWN, 5);
        touch(ball, MotionEvent.ACTION_MOVE, width * 2 / 3);
        touch(ball, MotionEvent.ACTION_UP, width * 2 / 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(width - ball.getWidth(), ball.getX(), 0.5f);
        FloatWinManager.getInstance().hideFloatWin();
        assertNull(ball.getParent());
    }

    private static void touch(FloatView ball, int action, int x) {
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 300, 0));
    }
}
