/*
 * Entry point for the host game. init copies manifest values into KyzhSpDatas and runs the update
 * check, either at once or, on first run, only after the showPactDialog listener fires. The update
 * check posts encoded app and version data, stores the decoded reply in HTSession and KyzhBaseUrl,
 * and shows an upgrade dialog when isupdate is 1. login wraps the game's listener in the static
 * accountListener, whose success starts the heartbeat and the floating ball before passing the
 * token and uid on, and then starts KyzhLoginActivity.
 */
package obnerel.core.init;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.Code;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.NoticeListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.LogUtil;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ValueUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SDK入口：游戏先调用init，再调用login
 */
public class KyzhLib {
    private static final String TAG = "KyzhLib";
    /**
     * Replaced on every login call, so only the most recent game listener gets results.
     */
    public static AccountListener accountListener;
    public static NoticeListener logofflistener;

    public static void init(final Activity activity) {
        // The application context is stored rather than the Activity, so holding it statically
        // does not keep the game screen alive.
        KyzhSdk.Kyzhcontext = activity.getApplicationContext();
        KyzhSpDatas.BASEURL = ValueUtils.getValue(activity, "KYZH_BASEURL");
        KyzhSpDatas.APP_ID = ValueUtils.getAppid(activity);
        KyzhSpDatas.CHANNEL_ID = ValueUtils.getValue(activity, "KYZH_CHANNEL");
        KyzhSpDatas.LOGIN_KEY = ValueUtils.getValue(activity, "KYZH_LOGIN_KEY");
        KyzhSpDatas.PACKAGE_NAME = ValueUtils.getValue(activity, "KYZH_BOX_PACKAGE");
        // Any value other than the text true, ignoring case, gives false; a missing value also
        // gives false.
        KyzhSpDatas.showGuoji = Boolean.parseBoolean(ValueUtils.getValue(activity, "KYZH_SHOW_GUOJI"));
        if (new SPUtils(activity).getBoolean(SPUtils.KYZH_FIRSTSHOW, false)) {
            checkUpdate(activity);
        } else {
            DialogUtils.showPactDialog(activity, new EmptyListener() {
                @Override
                public void notice() {
                    checkUpdate(activity);
                }
            });
        }
    }

    /**
     * 检查更新，同时取得游戏的登录状态
     */
    private static void checkUpdate(final Activity activity) {
        HashMap<String, String> parm = new HashMap<>();
        parm.put("appid", KyzhSpDatas.APP_ID);
        parm.put("member_id", KyzhSpDatas.CHANNEL_ID);
        try {
            // versionCode is the integer build number from the manifest; any exception while
            // reading it sends 0 instead.
            parm.put("version", String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode));
        } catch (Exception e) {
            parm.put("version", "0");
        }
        String data = RequestUtils.aesEcb(new Gson().toJson(parm));
        NetCon.HttpQuery().stringResult(KyzhHttpUrl.update, data).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                // A null body or any code other than 1 is only logged, and HTSession keeps its
                // earlier data, so by default isupdate stays 0 and no dialog appears.
                if (response.body() == null || response.body().code != 1) {
                    LogUtil.e(TAG, "检查更新失败");
                    return;
                }
                // The data string is decoded before Gson parses it; fields absent from the JSON
                // keep InitData's defaults, because Gson builds the object through its no-argument
                // constructor.
                HTSession.initData = new Gson().fromJson(RequestUtils.aesEcbDecode(response.body().data), HTSession.InitData.class);
                KyzhBaseUrl.loadsrc = HTSession.initData.loadsrc;
                // TextUtils.equals is null-safe, so a null isupdate counts as no update.
                if (TextUtils.equals(HTSession.initData.isupdate, "1")) {
                    DialogUtils.showUpApp(activity);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                LogUtil.e(TAG, "检查更新失败:" + t);
            }
        });
    }

    /**
     * 打开登录页，登录成功后开启心跳、显示悬浮球并回调游戏
     */
    public static void login(final Activity activity, final AccountListener listener) {
        accountListener = new AccountListener() {
            @Override
            public void success(String token, String uid) {
                // These steps run before the game's listener, so the heartbeat and the floating
                // ball are already up when the game handles success.
                CrontabManager.getInstance().startHeart();
                FloatUtils.showFloatWindow(activity);
                listener.success(token, uid);
            }

            @Override
            public void error(String msg) {
                listener.error(msg);
            }
        };
        // login returns right after starting the screen; the game's listener is only ever called
        // through accountListener.
        activity.startActivity(new Intent(activity, KyzhLoginActivity.class));
    }
}
