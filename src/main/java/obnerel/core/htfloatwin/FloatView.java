/*
 * Draws a semi-transparent floating ball as an ImageView inside an activity and moves it with
 * setX, setY and translation animations instead of a separate window. Its size comes from the
 * display, its image from a remote URL, and its starting height from the decor view once that is
 * laid out. A drag moves it within the screen, release snaps it to the nearer side and restarts a
 * five-second CountDownTimer, and when the timer ends the ball spins and slides half off that side
 * at 0.3 alpha. mState links these steps: the timer reads it to pick the side, a press reads it to
 * reveal a hidden ball, and release sets it.
 */
package obnerel.core.htfloatwin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.utils.DeviceHelper;
import obnerel.core.utils.ImageUtils;

public class FloatView extends ImageView {
    /**
     * Decor view size, filled in by the posted runnable; both stay 0 until it runs, so earlier
     * drags clamp against 0.
     */
    private int screenWidth;
    private int screenHeight;

    private FloatState mState;

    enum FloatState {
        FLOAT_STATE_SHOW_LEFT,   //完全显示在左侧
        FLOAT_STATE_SHOW_RIGHT,  //完全显示在右侧
        FLOAT_STATE_HIDE_LEFT,  //隐藏在左侧
        FLOAT_STATE_HIDE_RIGHT  //隐藏在右侧
    }

    /**
     * Optional; a short press calls it only when it is set.
     */
    private FloatClickListener mListener;

    /**
     * 设置监听接口
     */
    public void setFloatClickListener(FloatClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 返回当前悬浮球状态
     */
    public FloatState getState() {
        return mState;
    }

    /**
     * 点击事件接口
     */
    public interface FloatClickListener {
        void click();
    }

    /**
     * 构造方法，一般在activity打开的时候，创建这个悬浮球。
     */
    public FloatView(Activity context) {
        super(context);
        Log.e(FloatWinManager.TAG, "102 ---- 悬浮窗");

        ImageUtils.loadImage(context, KyzhSpDatas.BASEURL + "/static/xuanfuqiu.png", this);

        // 0.8 is the resting alpha, restored after each release.
        setAlpha(0.8f);

        //设置悬浮球大小
        int screenwidth = DeviceHelper.deviceWidth(context);
        int screenheight = DeviceHelper.deviceHeight(context);
        // The ball side is 13% of the shorter display side, e.g. 1080 x 1920 gives 1080 * 130 /
        // 1000 = 140 px.
        int ballSize = Math.min(screenwidth, screenheight) * 130 / 1000;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ballSize, ballSize);
        setLayoutParams(params);

        //获取界面的宽高
        final View mView = context.getWindow().getDecorView();
        // The decor view may not be laid out yet while the activity opens, so its size is read
        // once it is: a posted action runs after the first layout.
        mView.post(new Runnable() {
            @Override
            public void run() {
                screenWidth = mView.getWidth();
                screenHeight = mView.getHeight();
                //设置悬浮球初始显示位置
                setY((float) (screenHeight * 0.6));
            }
        });
        Log.e(FloatWinManager.TAG, "102 ---- 悬浮窗222");

        //设置状态为显示在左侧
        mState = FloatState.FLOAT_STATE_SHOW_LEFT;

        // Starts the five-second countdown, so an untouched ball hides after 5 s.
        timer.start();

        Log.e(FloatWinManager.TAG, "102 ---- 悬浮窗444");
    }

    float downX;
    float downY;
    long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Default handling runs first even when disabled; the event is then ignored if the view is
        // disabled.
        super.onTouchEvent(event);
        if (isEnabled() == false) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // A hidden ball jumps back fully inside its edge; the state stays hidden until
                // release sets a shown state.
                if (mState == FloatState.FLOAT_STATE_HIDE_LEFT) {
                    setX(0);
                } else if (mState == FloatState.FLOAT_STATE_HIDE_RIGHT) {
                    setX(screenWidth - getWidth());
                }
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the delta since the previous event, because downX and downY are updated
                // on every move.
                float dx = getX() + (event.getRawX() - downX);
                float dy = getY() + (event.getRawY() - downY);
                downX = event.getRawX();
                downY = event.getRawY();
                if (dx < 0) dx = 0;
                if (dy < 0) dy = 0;
                if (dx >= screenWidth - getWidth()) dx = screenWidth - getWidth();
                // The ball may not go below 80% of the height, e.g. 1600 on a 2000 px tall decor
                // view.
                if (dy >= screenHeight * 0.8) dy = (float) (screenHeight * 0.8);
                Log.e("float", "y:" + dy + "--screenHeight:" + screenHeight);
                setX(dx);
                setY(dy);
                onMoving();
                break;
            case MotionEvent.ACTION_UP:
                // Left when the centre lies in the left half, e.g. on a 1080 px wide view a 140 px
                // ball at x 460 has centre 530 < 540.
                boolean isLeft = (getX() + getWidth() * 0.5 < screenWidth * 0.5);
                if (isLeft) {
                    animatorToLeft();
                    mState = FloatState.FLOAT_STATE_SHOW_LEFT;
                } else {
                    animatorToRight();
                    mState = FloatState.FLOAT_STATE_SHOW_RIGHT;
                }
                // Restarting the countdown after release gives the ball a fresh 5 s before it
                // hides.
                timer.cancel();
                timer.start();
                onFinishMoving();
                break;
        }
        // Returning true keeps move and release events coming to this view.
        return true;
    }


    /**
     * 悬浮球移动后调用
     */
    private void onMoving() {
        // 移动过程中需关掉定时器。
        timer.cancel();
    }

    /**
     * 悬浮球停下来之后调用，按下时间很短时视为点击。
     */
    private void onFinishMoving() {
        // Time is measured from the press, so even a drag released within 200 ms counts as a
        // click.
        if (System.currentTimeMillis() - downTime <= 200) {
            if (mListener != null)
                mListener.click();
        }
        setAlpha(0.8f);
    }


    private void animatorToLeft() {
        // Slides translationX from the current x to 0 over 100 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getX(), 0);
        animator.setDuration(100);
        animator.start();
    }

    private void animatorToRight() {
        // The right resting place is screenWidth minus the ball width, e.g. 1080 - 140 = 940.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getX(), screenWidth - getWidth());
        animator.setDuration(100);
        animator.start();
    }

    private void hideToLeft() {
        // Half the ball ends past the left side, e.g. a 140 px ball stops at -70, while a full
        // turn plays over the same 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (-getWidth() * 0.5));
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "rotation", 360, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator).with(animator1);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dims to 0.3 only once the slide ends; the next release brings it back to 0.8.
                setAlpha(0.3f);
            }
        });

    }

    private void hideToRight() {
        // Half the ball ends past the right side, e.g. 1080 - 70 = 1010 for a 140 px ball.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getX(), (float) (screenWidth - getWidth() * 0.5));
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "rotation", 360, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator).with(animator1);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(0.3f);
            }
        });
    }


    /**
     * 定时器，当时间到了之后，让这个悬浮球以动画的形式藏到侧边，让它的位移有一半位于屏幕之外
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {
        // The one-second ticks are ignored; only the end of the 5 s count matters.
        @Override
        public void onTick(long millisUntilFinished) {
        }

        // The hidden state is set before the slide starts, so a press during the animation already
        // sees the ball as hidden.
        @Override
        public void onFinish() {
            //停止了
            if (mState == FloatState.FLOAT_STATE_SHOW_LEFT) {
                mState = FloatState.FLOAT_STATE_HIDE_LEFT;
                hideToLeft();
            } else {
                mState = FloatState.FLOAT_STATE_HIDE_RIGHT;
                hideToRight();
            }
        }
    };


}
