/*
 * Builds one horizontal row in code: a title on the left, an info text that takes the remaining
 * width, and an action text on the right colored from the textColor resource. The setters change
 * each text. Click listeners go either on the whole row or on the action text alone.
 */
package obnerel.core.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnerel.core.utils.CPResourceUtil;

/**
 * 一行信息：标题、内容、操作
 */
public class InfoView extends LinearLayout {
    private TextView tvTitle, tvInfo, tvEdit;

    public InfoView(Context context) {
        this(context, null);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels, for example 36 px at density 3.0. It is used for the row
        // padding and the info text's side padding.
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(p, p, p, p);
        tvTitle = new TextView(context);
        tvInfo = new TextView(context);
        tvInfo.setPadding(p, 0, p, 0);
        tvEdit = new TextView(context);
        tvEdit.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
        addView(tvTitle);
        // Width 0 with weight 1 lets the info text fill the space between the title and the action
        // text.
        addView(tvInfo, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(tvEdit);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setInfo(String info) {
        tvInfo.setText(info);
    }

    public void setEdit(String edit) {
        tvEdit.setText(edit);
    }

    /**
     * This method and Click both set the row's single listener, so whichever is called last wins.
     */
    public void setItemViewClick(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void Click(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Only the action text gets this listener, and a tap there is consumed by that child instead
     * of also firing the row listener.
     */
    public void onEditClick(OnClickListener listener) {
        tvEdit.setOnClickListener(listener);
    }
}
