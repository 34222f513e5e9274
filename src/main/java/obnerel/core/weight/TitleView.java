/*
 * A horizontal bar with a back label, a centred title and a hidden copy of the back label; tapping
 * the back label finishes the hosting Activity, and setText changes only the middle title.
 */
package obnerel.core.weight;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏，返回关闭所在页面
 */
public class TitleView extends LinearLayout {
    private TextView tvTitle;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Twelve density-independent pixels on every side, e.g. 24 px at density 2.0.
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        TextView tvBack = new TextView(context);
        tvBack.setText("返回");
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        TextView tvRight = new TextView(context);
        tvRight.setText("返回");
        // INVISIBLE rather than GONE keeps its width equal to the back label's, so the weighted
        // title stays centred on the bar.
        tvRight.setVisibility(INVISIBLE);
        addView(tvBack);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvRight);
    }

    public void setText(String text) {
        tvTitle.setText(text);
    }
}
