/*
 * Support contact screen: the layout and title are set up at once, and the three text views are
 * filled only when UserRequest.getService calls back.
 */
package obnerel.core.ui.usercenter.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.beans.Service;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.ServiceListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

public class KyzhServiceActivity extends KyzhBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhServiceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_service"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("帮助与反馈");
        final TextView tvQq = findViewById(CPResourceUtil.getId("tvQq"));
        final TextView tvTel = findViewById(CPResourceUtil.getId("tvTel"));
        final TextView tvEmail = findViewById(CPResourceUtil.getId("tvEmail"));
        // The views are final locals so the callback can write to them; until it runs they show
        // their layout text, and a null field is printed as the word null.
        UserRequest.getService(this, new ServiceListener() {
            @Override
            public void getService(Service service) {
                tvQq.setText("客服QQ：" + service.qq);
                tvTel.setText("客服电话：" + service.tel);
                tvEmail.setText("客服邮箱：" + service.email);
            }
        });
    }
}
