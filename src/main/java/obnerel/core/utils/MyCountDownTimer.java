/*
 * On each tick it disables the TextView and shows the whole seconds left. When time runs out it
 * restores the text captured at construction and re-enables the view. Ticks stop once the owning
 * activity is finishing.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时，结束后恢复原文字
 */
public class MyCountDownTimer extends CountDownTimer {
    private final Activity activity;
    private final TextView textView;
    private final CharSequence text;

    public MyCountDownTimer(Activity activity, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.textView = textView;
        // Captured before any tick, so onFinish can put it back.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Cancelling here stops further ticks, and CountDownTimer then never calls onFinish.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        textView.setEnabled(false);
        // Integer division, so 59400 ms left shows 59s.
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(text);
        textView.setEnabled(true);
    }
}
