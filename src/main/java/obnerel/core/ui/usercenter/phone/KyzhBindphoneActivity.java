/*
 * Binds a phone number to the account with a two-step SMS flow. The get-code view sends an SMS
 * request of type BIND_PHONE for the typed number and stores the returned token. Submit then sends
 * the number, the code and that token to UserRequest.bindPhone, and the screen finishes when the
 * bind callback fires. The number is read afresh on each tap, so changing it after requesting a
 * code submits the new number with the earlier token.
 */
package obnerel.core.ui.usercenter.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.request.SmsRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.MyCountDownTimer;
import obnerel.core.weight.TitleView;

public class KyzhBindphoneActivity extends KyzhBaseActivity {
    /**
     * Token shared by the code and submit handlers, empty until the first token callback.
     */
    private String sessionId = "";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhBindphoneActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_bind_phone"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("绑定手机号");
        final EditText etPhone = findViewById(CPResourceUtil.getId("etPhone"));
        final EditText etCode = findViewById(CPResourceUtil.getId("etCode"));
        final TextView tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts only inside the callback, so the get-code view stays
                // tappable until a token arrives.
                SmsRequest.sendSms(KyzhBindphoneActivity.this, etPhone.getText().toString().trim(), "", SmsRequest.BIND_PHONE, new StringListener() {
                    @Override
                    public void token(String l) {
                        sessionId = l;
                        new MyCountDownTimer(KyzhBindphoneActivity.this, tvGetCode, 60000, 1000).start();
                    }
                });
            }
        });
        findViewById(CPResourceUtil.getId("btSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed at click time. sessionId is whatever the latest token
                // callback stored.
                UserRequest.bindPhone(KyzhBindphoneActivity.this, etPhone.getText().toString().trim(), etCode.getText().toString().trim(), sessionId, new EmptyListener() {
                    @Override
                    public void notice() {
                        // Closing happens only in this callback.
                        finish();
                    }
                });
            }
        });
    }
}
