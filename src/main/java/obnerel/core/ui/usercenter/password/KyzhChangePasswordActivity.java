/*
 * Changes the password using an SMS code. The screen opens either with the phone number pre-filled
 * and locked from the "mobile" extra, or with an empty editable field. Tapping get-code sends an
 * SMS request of type CHANGE_PASSWORD and keeps the returned token in sessionId. Submit passes the
 * phone, the new password, the code and that token to UserRequest.changePassword. Submit passes no
 * callback, so this class never closes the screen after a change.
 */
package obnerel.core.ui.usercenter.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.SmsRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.MyCountDownTimer;
import obnerel.core.weight.TitleView;

public class KyzhChangePasswordActivity extends KyzhBaseActivity {
    /**
     * Token from the latest successful SMS request, empty before one. The submit handler reads it
     * at click time.
     */
    private String sessionId = "";

    /**
     * Opens with an editable, empty phone field.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhChangePasswordActivity.class));
    }

    /**
     * Opens with this number shown and the phone field disabled.
     */
    public static void start(Activity activity, String mobile) {
        Intent starter = new Intent(activity, KyzhChangePasswordActivity.class);
        starter.putExtra("mobile", mobile);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_change_password"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("修改密码");
        final EditText etPhone = findViewById(CPResourceUtil.getId("etPhone"));
        final EditText etCode = findViewById(CPResourceUtil.getId("etCode"));
        final EditText etPassword = findViewById(CPResourceUtil.getId("etPassword"));
        final TextView tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        String mobile = getIntent().getStringExtra("mobile");
        // The field is locked only when the extra is present. Without it, the user types the
        // number.
        if (mobile != null) {
            etPhone.setText(mobile);
            etPhone.setEnabled(false);
        }
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read and trimmed at click time. The token callback stores the
                // session id and starts a 60-second countdown on the get-code view.
                SmsRequest.sendSms(KyzhChangePasswordActivity.this, etPhone.getText().toString().trim(), "", SmsRequest.CHANGE_PASSWORD, new StringListener() {
                    @Override
                    public void token(String l) {
                        sessionId = l;
                        new MyCountDownTimer(KyzhChangePasswordActivity.this, tvGetCode, 60000, 1000).start();
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("btSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order is phone, password, code, session id. The password is trimmed
                // like the other fields, so leading or trailing spaces never reach the request.
                UserRequest.changePassword(KyzhChangePasswordActivity.this, etPhone.getText().toString().trim(), etPassword.getText().toString().trim(), etCode.getText().toString().trim(), sessionId);
            }
        });
    }
}
