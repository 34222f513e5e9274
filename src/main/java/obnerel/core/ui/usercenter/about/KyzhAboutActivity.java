/*
 * Shows the host app's label and version name and turns three text views into links, each opening
 * the in-SDK browser with its own title and URL. As a KyzhBaseActivity, the screen is added to the
 * tracked list while it is alive.
 */
package obnerel.core.ui.usercenter.about;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

public class KyzhAboutActivity extends KyzhBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhAboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_about"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("关于我们");
        TextView tvName = findViewById(CPResourceUtil.getId("tvName"));
        TextView tvVersion = findViewById(CPResourceUtil.getId("tvVersion"));
        // loadLabel gives the host application's manifest label, which is shown as the name.
        tvName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // If the package cannot be found, the version text keeps its layout value and only a
            // stack trace is printed.
            tvVersion.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        link("tvYonghu", "用户协议", KyzhHttpUrl.yonghu);
        link("tvYinsi", "隐私政策", KyzhHttpUrl.yinsi);
        link("tvErtong", "儿童隐私保护", KyzhHttpUrl.ertong);
    }

    /**
     * Binds a click on the view with the given resource name; an unknown name makes findViewById
     * return null, and this then throws during onCreate.
     */
    private void link(String id, final String title, final String url) {
        findViewById(CPResourceUtil.getId(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.start(KyzhAboutActivity.this, title, url);
            }
        });
    }
}
