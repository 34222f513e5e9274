/*
 * Handles identity verification. The user enters a name and a number, and submit sends both,
 * trimmed, to UserRequest.verify. The screen closes from that call's callback; until it fires, the
 * entered values stay on screen for another try. No state is kept between taps.
 */
package obnerel.core.ui.usercenter.verify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.EmptyListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

public class KyzhVerifyActivity extends KyzhBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhVerifyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_verify"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("实名认证");
        final EditText etName = findViewById(CPResourceUtil.getId("etName"));
        final EditText etNum = findViewById(CPResourceUtil.getId("etNum"));
        findViewById(CPResourceUtil.getId("btSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read at click time, so each tap submits the current input.
                UserRequest.verify(KyzhVerifyActivity.this, etName.getText().toString().trim(), etNum.getText().toString().trim(), new EmptyListener() {
                    @Override
                    public void notice() {
                        finish();
                    }
                });
            }
        });
    }
}
