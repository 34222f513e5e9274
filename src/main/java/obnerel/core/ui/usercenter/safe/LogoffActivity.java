/*
 * Shows the current account name from the "account" extra and hands account deregistration to a
 * web page. The button opens BrowserActivity on a URL built from KyzhSpDatas.BASEURL, fixed ct and
 * ac query values, and the current KyzhSpDatas.TOKEN. The deregistration itself happens in that
 * page, not in this class.
 */
package obnerel.core.ui.usercenter.safe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

public class LogoffActivity extends KyzhBaseActivity {

    /**
     * The account name is only displayed. The logoff URL uses the stored token, not this value.
     */
    public static void start(Activity activity, String account) {
        Intent starter = new Intent(activity, LogoffActivity.class);
        starter.putExtra("account", account);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_logoff"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("账号安全");
        TextView tvAccount = findViewById(CPResourceUtil.getId("tvAccount"));
        // A missing extra shows the word null after the prefix, because Java string concatenation
        // converts null that way.
        tvAccount.setText("当前账号：" + getIntent().getStringExtra("account"));
        findViewById(CPResourceUtil.getId("btLogoff")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TOKEN is read at click time, so a token that changes while this screen is open
                // is the one sent.
                BrowserActivity.start(LogoffActivity.this, "注销账号", KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=logoff&token=" + KyzhSpDatas.TOKEN);
            }
        });
    }
}
