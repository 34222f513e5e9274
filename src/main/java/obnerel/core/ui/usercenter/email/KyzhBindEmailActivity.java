/*
 * Binds an email address to the account in two steps. Tapping the get-code view asks the server to
 * mail a code to the typed address and stores the returned token. The submit button then sends the
 * address, the code and that token. sessionId is the only state the two click handlers share, so a
 * submit before any token arrives sends the empty string it starts with. The screen closes from
 * the bind callback.
 */
package obnerel.core.ui.usercenter.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.MyCountDownTimer;
import obnerel.core.weight.TitleView;

public class KyzhBindEmailActivity extends KyzhBaseActivity {
    /**
     * Token from the latest code request. It stays empty until the first token callback and is
     * overwritten by each later one.
     */
    private String sessionId = "";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhBindEmailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_bind_email"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("绑定邮箱");
        final EditText etEmail = findViewById(CPResourceUtil.getId("etEmail"));
        final EditText etCode = findViewById(CPResourceUtil.getId("etCode"));
        final TextView tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before sending. The session id and the countdown are set
                // only inside the token callback, so both depend on UserRequest calling it.
                UserRequest.sendEmailCode(KyzhBindEmailActivity.this, etEmail.getText().toString().trim(), new StringListener() {
                    @Override
                    public void token(String l) {
                        sessionId = l;
                        // 60000 ms in 1000 ms steps, so the get-code view counts down from about
                        // 60s and is disabled until the timer restores its original text.
                        new MyCountDownTimer(KyzhBindEmailActivity.this, tvGetCode, 60000, 1000).start();
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("btSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, so the current input is sent together with
                // whatever sessionId holds at that moment.
                UserRequest.bindEmail(KyzhBindEmailActivity.this, etEmail.getText().toString().trim(), etCode.getText().toString().trim(), sessionId, new EmptyListener() {
                    @Override
                    public void notice() {
                        // Closing is tied to this callback, so the screen stays open until
                        // UserRequest calls it.
                        finish();
                    }
                });
            }
        });
    }
}
