/*
 * Keeps one view floating in a window added through WindowManager, lets the user drag it, snaps it
 * to the left or right edge on release, and half-hides it against that edge after a quiet period.
 * Touch handling and a main-looper Handler share state: onTouch cancels and re-queues numbered
 * messages, and handleMessage walks them in the order 1, then 0, then 3, while message 2 only
 * enables dragging shortly after a press. The same layout params are reused for every add and
 * update, so addWindowView must run before any call that touches the view. isActivated and
 * isLeftOrRight expose the resulting state to callers.
 */
package obnerel.core.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import obnerel.core.listener.EmptyListener;
import obnerel.core.utils.LogUtil;

public class FloatManager implements View.OnTouchListener, Handler.Callback {

    private static final String TAG = FloatManager.class.getSimpleName();
    private final Handler mHandler;
    private final WindowManager.LayoutParams mLayoutParams;
    private final WindowManager mWindowManager;
    private FloatView mWindowView;
    /**
     * Cleared by messages 0 and 1 once the view has sat idle; set again by a drag of five pixels
     * or more and by each read through isActivated().
     */
    private volatile boolean isActivated = true;
    private volatile boolean isAddedWindow = false;
    private static final long MAX_ADSORB_EDGE_TIMEOUT = 1000;
    /**
     * True once message 3 has shifted the view toward the edge, or after removal; the next press
     * resets the translation.
     */
    private boolean yincang;

    private Context mContext;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Dragging is honoured only after message 2 fires, 100 ms after a press, or after the
     * half-hide of message 3; each release clears it.
     */
    private volatile boolean isCanMove = false;
    /**
     * True means the view sits at the left edge; message 3 uses it to choose which way to shift
     * the view.
     */
    private boolean isLeftOrRight = true;
    /**
     * Empty array used only as the monitor that guards adding and removing.
     */
    private byte[] mLock = new byte[0];

    public FloatManager(Context context, WindowManager mWindowManager) {
        this.mContext = context;
        this.mWindowManager = mWindowManager;
        this.mLayoutParams = new WindowManager.LayoutParams();
        // Bound to the main looper, so every message case runs on the UI thread and may touch the
        // view directly.
        mHandler = new Handler(Looper.getMainLooper(), this);
        initWindowManagerValues();
    }

    private Point mOldPoint = new Point();

    /**
     * WindowManager参数初始化
     */
    public void initWindowManagerValues() {

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        int mScreenHeight = dm.heightPixels;

        mLayoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;

        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input keeps going to the windows behind the float.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Left-top gravity makes x and y plain offsets from the top-left corner; the view starts
        // at the left edge a quarter of the way down, e.g. y = 480 on a 1920 px tall display.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        mLayoutParams.x = 0;
        mLayoutParams.y = (mScreenHeight / 4);

        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * WindowView添加OnClickListener事件
     */
    public void setOnClickListener(View.OnClickListener l, EmptyListener kyzhListener) {
        // Does nothing unless a view was already added and kyzhListener is non-null, so call it
        // after addWindowView.
        if (mWindowView != null && kyzhListener != null) {
            this.floatListener = kyzhListener;
            mWindowView.setOnClickListener(l);
        }
    }

    /**
     * 添加WindowView
     */
    public void addWindowView(FloatView floatView) {
        addWindowView(floatView, MAX_ADSORB_EDGE_TIMEOUT);
    }

    /**
     * 添加WindowView
     */
    public void addWindowView(FloatView floatView, long time) {
        // Adding and removing hold the same lock, so mWindowView and isAddedWindow change
        // together.
        synchronized (mLock) {
            mWindowView = floatView;
            mWindowView.setOnTouchListener(this);
            mWindowManager.addView(mWindowView, mLayoutParams);
            isAddedWindow = true;
        }
        // Starts the idle cycle: with the default 1000 ms delay the view half-hides about 7 s
        // after being added (1 s to message 1, 3 s to message 0, 3 s to message 3).
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), time);
    }

    /**
     * 移除WindowView
     */
    public void removeWindowView(View windowView) {
        synchronized (mLock) {
            // Translation of the tracked view is reset before removal, so a re-added view starts
            // fully on screen; mWindowView must be non-null here even though the view to remove is
            // passed in.
            yincang = true;
            mWindowView.setTranslationX(0f);
            mWindowManager.removeView(windowView);
            isAddedWindow = false;
        }
    }

    /**
     * 是否添加在WindowM中上
     */
    public boolean isAddedWindow() {
        return isAddedWindow;
    }

    /**
     * 判断WindowView是否激活
     */
    public final boolean isActivated() {
        // Read-and-reset: a false value is reported once, after which the flag reads true until
        // the next idle message clears it.
        boolean currWindowViewState = isActivated;
        isActivated = true;
        return currWindowViewState;
    }

    /**
     * 清除所有消息
     */
    public void clearAllMessage() {
        // Only the idle-cycle messages 1 and 0 are dropped; a queued 2 or 3 still runs.
        mHandler.removeMessages(1);
        mHandler.removeMessages(0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.e(TAG, "FloatManager0");
                // A press on a half-hidden view first brings it fully back.
                if (yincang) {
                    mWindowView.setTranslationX(0);
                    yincang = false;
                }
                // Cancelling all four messages stops a pending hide while the finger is down;
                // message 2 enables dragging after 100 ms, so movement before that leaves the view
                // in place.
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);
                mHandler.removeMessages(2);
                mHandler.removeMessages(3);
                mHandler.sendEmptyMessageDelayed(2, 100);
                mOldPoint.x = mLayoutParams.x;
                mOldPoint.y = mLayoutParams.y;
                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // Returning false lets the view's own handling see the press, so a click can still
                // fire.
                return false;
            case MotionEvent.ACTION_MOVE:

                LogUtil.e(TAG, "FloatManager2");

                Log.e(TAG, "onTouch: 1111111");

                if (isCanMove) {
                    // Centres the view under the finger, e.g. a 90 px wide view at raw x 500 gets
                    // x = 455.
                    int halfWidth = view.getMeasuredWidth() / 2;
                    mLayoutParams.x = (int) motionEvent.getRawX() - halfWidth;
                    mLayoutParams.y = (int) motionEvent.getRawY() - (view.getMeasuredHeight() / 2);
                    mWindowManager.updateViewLayout(mWindowView, mLayoutParams);

                    DisplayMetrics dm1 = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(dm1);

                    int screenWidth = dm1.widthPixels;

                    // The side test adds a quarter of the width: a 90 px view gives 45 / 2 = 22,
                    // so x 518 still counts as left on a 1080 px screen.
                    if (mLayoutParams.x + halfWidth / 2 <= screenWidth / 2) {
                        isLeftOrRight = true;
                    } else {
                        isLeftOrRight = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.e(TAG, "FloatManager1");

                mHandler.removeMessages(3);


                upX = motionEvent.getRawX();
                upY = motionEvent.getRawY();


                // Release restarts the idle cycle with message 1 after 1000 ms and cancels a
                // pending drag enable.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), MAX_ADSORB_EDGE_TIMEOUT);
                mHandler.removeMessages(2);
                isCanMove = false;

                DisplayMetrics dm = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(dm);
                int mScreenWidth = dm.widthPixels;
                // Snaps by the view's centre: on a 1080 x 1920 display a 90 px view at x 400
                // (centre 445) goes to 0, and at x 600 it goes to the larger display dimension,
                // 1920.
                if (mLayoutParams.x + view.getMeasuredWidth() / 2 <= mScreenWidth / 2) {
                    mLayoutParams.x = 0;
                } else {
                    mLayoutParams.x = Math.max(mScreenWidth, dm.heightPixels);
                }
                mWindowManager.updateViewLayout(mWindowView, mLayoutParams);

                int movedX = Math.abs(mOldPoint.x - mLayoutParams.x);

                int movedY = Math.abs(mOldPoint.y - mLayoutParams.y);

                // Five pixels or more between press and snapped position counts as a drag;
                // returning true then consumes the release so the click listener does not fire.
                if (movedX >= 5 || movedY >= 5) {
                    isActivated = true;
                }

                return movedX >= 5 || movedY >= 5;

        }

        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The half-hide offset is two thirds of the view width. For example, a 90 px view gives
        // oneThird = 30 and hideOffset = 60. This is computed for every message, so mWindowView
        // must not be null once any message is queued.
        int oneThird = mWindowView.getMeasuredWidth() / 3;
        int hideOffset = oneThird * 2;
        switch (msg.what) {
            // Second idle step: marks the view inactive again and queues the half-hide for 3 s
            // later.
            case 0:
                LogUtil.e(TAG, "handleMessage0");
                Log.e(TAG, "handleMessage: 0");
                isActivated = false;
                mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 3000);
                break;
            // Records the edge from x, where only x > 0 counts as right, then clears queued 1 and
            // 0 and queues message 0 for 3 s later.
            case 1:
                LogUtil.e(TAG, "handleMessage1");
                isActivated = false;
                Log.e(TAG, "handleMessage:1");

                if (mLayoutParams.x > 0) {
                    Log.e(TAG, "handleMessage:4");
                    isLeftOrRight = false;
                } else {
                    Log.e(TAG, "handleMessage:5" + "---" + mLayoutParams.x);
                    isLeftOrRight = true;
                }
                mHandler.removeMessages(1);
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 3000);
                break;
            case 2:
                LogUtil.e(TAG, "handleMessage2");
                isCanMove = true;
                break;
            // Shifts the view two thirds of its width past its edge, leaving one third visible,
            // and allows dragging straight from the hidden state.
            case 3:
                LogUtil.e(TAG, "handleMessage3---半隐藏悬浮窗");
                yincang = true;
                if (isLeftOrRight) {
                    mWindowView.setTranslationX(-hideOffset);
                } else {
                    mWindowView.setTranslationX(hideOffset);
                }
                isCanMove = true;
                break;

        }
        // Every message is reported as handled, unknown codes included.
        return true;
    }

    public EmptyListener floatListener;

    public boolean isLeftOrRight() {
        return isLeftOrRight;
    }

    public void notifyFloat() {
        // Restarts the idle cycle; a pending message 1 is not removed first, but case 1 clears
        // queued 1 and 0 when it runs.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), MAX_ADSORB_EDGE_TIMEOUT);
    }
}
