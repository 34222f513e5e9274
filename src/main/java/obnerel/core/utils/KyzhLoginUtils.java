/*
 * Starts a login through a separate app and turns its result into account callbacks. loginByApp
 * launches that app's auth activity for a result, and the host activity must forward its
 * onActivityResult arguments to getLoginByAppUid. That method logs in with the returned uid and
 * then either opens the verification dialog or reports token and uid, finishing the activity.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.LoginListener;

public class KyzhLoginUtils {

    public static void loginByApp(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(KyzhSpDatas.PACKAGE_NAME, "com.kyzh.core.activities.AuthActivity");
        // A null from resolveActivity means the target package is missing or lacks that activity,
        // so a prompt with a download link is shown instead.
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            DialogUtils.showUrlOpenDialog(activity, "请安装游戏盒子App或者将App更新到最新版", "", "https://download.example/", null);
        } else {
            // Request code 941 is the value getLoginByAppUid checks for.
            activity.startActivityForResult(intent, 941);
        }
    }

    public static void getLoginByAppUid(Activity context, int requestCode, int resultCode, Intent data,AccountListener accountListener){
        // Only request 941 with result code 100 is handled and other results are ignored; data
        // must then carry the uid extra.
        if (requestCode == 941 && resultCode == 100) {
            String uid = data.getStringExtra("uid");
            LoginRequest.appLogin(context, uid, new LoginListener() {
                @Override
                public void login(Boolean status) {
                    if (status) {
                        if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                            // An unverified account with a token goes to the verification dialog,
                            // which reports the result and finishes the activity itself.
                            if (!KyzhSpDatas.IDCARD_VERIFY) {
                                DialogUtils.showVerify(context);
                                return;
                            }
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            context.finish();
                        } else {
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            context.finish();
                        }
                    } else {
                        // On a failed login the activity is left open.
                        accountListener.error("登录失败");
                    }
                }
            });
        }
    }
}
