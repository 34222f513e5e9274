/*
 * Unbinds the account's email address, which the caller passes in the "email" extra instead of
 * letting the user type it. The same fixed address is used for both the code request and the
 * unbind request. The token returned by the code request is kept in a field and sent with the
 * typed code on submit. The get-code view counts down after each send, and the screen finishes
 * once the unbind callback fires.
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

public class KyzhUnbindemailActivity extends KyzhBaseActivity {
    /**
     * Shared by the two click handlers. It stays empty until sendEmailCode calls back with a
     * token.
     */
    private String sessionId = "";

    /**
     * Callers must supply the bound address, because onCreate reads it from this extra and the
     * screen has no field for entering it.
     */
    public static void start(Activity activity, String email) {
        Intent starter = new Intent(activity, KyzhUnbindemailActivity.class);
        starter.putExtra("email", email);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_unbind_email"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("解绑邮箱");
        // Read once and captured as final, so both handlers reuse it. It is null if the activity
        // was started without the extra, and that null is then passed to both requests.
        final String email = getIntent().getStringExtra("email");
        final EditText etCode = findViewById(CPResourceUtil.getId("etCode"));
        final TextView tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        TextView tvEmail = findViewById(CPResourceUtil.getId("tvEmail"));
        tvEmail.setText(email);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRequest.sendEmailCode(KyzhUnbindemailActivity.this, email, new StringListener() {
                    @Override
                    public void token(String l) {
                        sessionId = l;
                        // The 60-second countdown with one-second steps starts only after a token
                        // arrives, so the get-code view stays tappable until then.
                        new MyCountDownTimer(KyzhUnbindemailActivity.this, tvGetCode, 60000, 1000).start();
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("btSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code comes from input here. The address comes from the extra and the
                // session id from the earlier code request.
                UserRequest.unbindEmail(KyzhUnbindemailActivity.this, email, etCode.getText().toString().trim(), sessionId, new EmptyListener() {
                    @Override
                    public void notice() {
                        finish();
                    }
                });
            }
        });
    }
}
