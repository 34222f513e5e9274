/*
 * Sends login and registration requests and turns their results into shared login state. Each
 * method fills a HashMap with its own fields plus time, appid and sign, serializes it with Gson,
 * encrypts it with RequestUtils.aesEcb and enqueues it through NetCon.HttpQuery().loginResult with
 * a KyzhHttpUrl suffix. A loading dialog is opened before each request and closed first in each
 * callback. On code 1, token, uid and the id-card flag go into KyzhSpDatas static fields, and the
 * pre-token and uid are persisted through SPUtils. Results reach callers through a passed
 * listener, through KyzhLib.accountListener with the Activity finished, or through the guest-login
 * dialog.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.Code;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.core.utils.ValueUtils;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class LoginRequest {

    /**
     * 账号登录
     * @param context
     * @param username
     * @param password
     * @param listener
     */
    public static void accountLogin(final Context context, final String username, final String password, final LoginListener listener){
        // The dialog is shown before any work; both callbacks dismiss it as their first step, so
        // it closes on every outcome.
        DialogUtils.loadingStart(context,"正在登录,请稍候......");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("user_name", username);
        parm.put("passwd", password);
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(context));
        // The sign covers username, password and appid in that order; time is sent in the map but
        // is not passed to getHttpSign.
        parm.put("sign", RequestUtils.getHttpSign(username, password, ValueUtils.getAppid(context)));
        // The whole map becomes one encrypted string, which is all loginResult receives besides
        // the URL suffix.
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));

        Call<Code<AccountLogin>> call = NetCon.HttpQuery().loginResult(KyzhHttpUrl.accountLogin,result);
         // enqueue returns at once; the method's outcome is known only when one of the callbacks
         // below runs.
         call.enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                // Retrofit leaves the body null for non-2xx responses, so an HTTP error reports
                // false with no toast.
                if (response.body() == null) {
                    listener.login(false);
                    return;
                }

                Code<AccountLogin> result = response.body();
                // Code 1 is success. TOKEN and PRE_TOKEN get the same token. IDCARD_VERIFY is true
                // only for idcard_verify == 1, so 0 or 2 both give false, and showVerify copies
                // it. Only PRE_TOKEN and UID are written to SPUtils; the rest lives in memory
                // only.
                if (result.code == 1){
                        KyzhSpDatas.TOKEN = result.data.token;
                        KyzhSpDatas.PRE_TOKEN = result.data.token;
                        SPUtils spUtils  = new SPUtils(context);
                        KyzhSpDatas.UID = result.data.login_uid;
                        KyzhSpDatas.IDCARD_VERIFY = result.data.idcard_verify == 1?true:false;
                        KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                        spUtils.putString(SPUtils.KYZH_PRE_TOKEN,KyzhSpDatas.PRE_TOKEN);
                        spUtils.putString(SPUtils.KYZH_UID,KyzhSpDatas.UID);
                        listener.login(true);
                    return;
                }

                // Any other code shows the server's message and reports false.
                ToastUtils.showL(context, result.message);
                listener.login(false);
            }
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                // A transport or conversion failure reports false without telling the user.
                DialogUtils.dismissLoadingDialog();
                listener.login(false);
            }
        });
    }

    /**
     * 游客登录
     * @param context
     * @param listener
     */
    public static void guestLogin(final Activity context, final GuestLoginListener listener){
        DialogUtils.loadingStart(context,"正在登录,请稍候......");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("member_id", KyzhSpDatas.CHANNEL_ID);
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(context));
        // Unlike accountLogin, the sign covers the channel id and appid, with no user credentials.
        parm.put("sign", RequestUtils.getHttpSign(KyzhSpDatas.CHANNEL_ID, ValueUtils.getAppid(context)));
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));


        Call<Code<AccountLogin>> call = NetCon.HttpQuery().loginResult(KyzhHttpUrl.guestLogin,result);
        call.enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                // Here a null body only shows a toast; the listener is not called on this path or
                // on failure.
                if (response.body() == null) {
                    ToastUtils.showL(context,"登录失败");
                    return;
                }
                Code<AccountLogin> result = response.body();
                if (response.body().code == 1){
                    // No KyzhSpDatas field is written here; the returned data and the listener go
                    // to showGuestLoginView, which decides what happens next.
                    DialogUtils.showGuestLoginView(context,response.body().data,listener);
                }else {
                    ToastUtils.showL(context,result.message);
                }
            }
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // A failure shows the throwable's localized message, and the listener is again not
                // called.
                ToastUtils.showL(context,t.getLocalizedMessage());
            }
        });
    }

    /**
     * 短信登录
     * @param context
     * @param phone
     * @param sms
     * @param sessionid
     */
    public static void smsLogin(final Activity context, String phone, String sms,String sessionid){
        // Checks run in the order phone, code, sessionid, and the first empty one stops the call
        // before any dialog or request. An empty sessionid means no code has been requested yet.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showL(context,"手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(sms)) {
            ToastUtils.showL(context,"验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(sessionid)) {
            ToastUtils.showL(context,"请获取验证码");
            return;
        }
        DialogUtils.loadingStart(context,"正在登录,请稍候......");

        HashMap<String, String> parm = new HashMap<>();
        parm.put("phone", phone);
        parm.put("code", sms);
        parm.put("sessionid", sessionid);
        parm.put("member_id", KyzhSpDatas.CHANNEL_ID);


        parm.put("time",RequestUtils.getTime());
        parm.put("appid",ValueUtils.getAppid(context));

        // The sign order is phone, sessionid, sms, appid, channel id, which differs from the order
        // the map is filled in.
        parm.put("sign",RequestUtils.getHttpSign(phone,sessionid,sms,ValueUtils.getAppid(context),KyzhSpDatas.CHANNEL_ID));
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));

        Call<Code<AccountLogin>> call = NetCon.HttpQuery().loginResult(KyzhHttpUrl.phoneLogin,result);
        call.enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context,"登录失败");
                    return;
                }

                if (response.body().code == 1){

                      KyzhSpDatas.TOKEN = response.body().data.token;
                      KyzhSpDatas.PRE_TOKEN =response.body().data.token;

                      KyzhSpDatas.IDCARD_VERIFY = response.body().data.idcard_verify==1?true:false;
                      KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                      SPUtils spUtils  = new SPUtils(context);
                      KyzhSpDatas.UID = response.body().data.login_uid;
                      ToastUtils.showL(context,"登录成功");
                      spUtils.putString(SPUtils.KYZH_PRE_TOKEN,KyzhSpDatas.PRE_TOKEN);
                      spUtils.putString(SPUtils.KYZH_UID,KyzhSpDatas.UID);
                        // Outcomes: a non-empty token with IDCARD_VERIFY true calls success(TOKEN,
                        // UID) and finishes the Activity. A non-empty token without verification
                        // opens the verify dialog and leaves the Activity open. An empty token
                        // calls error("登录失败") and finishes.
                        if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)){
                            if (KyzhSpDatas.IDCARD_VERIFY){
                                if (TextUtils.isEmpty(KyzhSpDatas.TOKEN))
                                    KyzhLib.accountListener.error("登录失败");
                                else{
                                    KyzhLib.accountListener.success(KyzhSpDatas.TOKEN,KyzhSpDatas.UID);
                                }
                                context.finish();
                            }else{
                                DialogUtils.showVerify(context);
                            }
                        }else{
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN))
                                KyzhLib.accountListener.error("登录失败");
                            else{
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN,KyzhSpDatas.UID);
                            }
                            context.finish();
                        }
                    return;
                }
                // A non-1 code only shows the server message; the Activity stays open and
                // accountListener is not called.
                ToastUtils.showL(context,response.body().message);
            }
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // Failures show an exception dialog titled "UnKnown" with the throwable's toString
                // as its text.
                DialogUtils.showExceptionDialog(context, "UnKnown",t.toString(), null);
            }
        });
    }

    /**
     * 账号注册
     * @param context
     * @param username
     * @param password
     * @param repassword
     */
    public static void accountRegister(final Activity context,String username,String password,String repassword){
        // String.isEmpty is called directly on the three arguments, so they must be non-null.
        // TextUtils.equals then rejects, for example, "abc" against "abd" before any request is
        // made.
        if (username.isEmpty()||password.isEmpty()||repassword.isEmpty()) {
            ToastUtils.showL(context,"请检查是否有未填写的项");
            return;
        }

        if (!TextUtils.equals(password,repassword)){
            ToastUtils.showL(context,"两次输入密码不一致");
            return;
        }
        DialogUtils.loadingStart(context,"正在登录,请稍候......");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("user_name", username);
        parm.put("passwd", password);
        parm.put("repasswd", repassword);

        parm.put("member_id", KyzhSpDatas.CHANNEL_ID);


        parm.put("time",RequestUtils.getTime());
        parm.put("appid",ValueUtils.getAppid(context));

        // The sign order is username, password, repassword, appid, channel id.
        parm.put("sign",RequestUtils.getHttpSign(username,password,repassword,ValueUtils.getAppid(context),KyzhSpDatas.CHANNEL_ID));
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));

        Call<Code<AccountLogin>> call = NetCon.HttpQuery().loginResult(KyzhHttpUrl.accountRegister,result);
        call.enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context,"登录失败");
                    return;
                }
                // A successful registration also logs the user in, with the same state writes and
                // the same three-way branch as smsLogin.
                if (response.body().code == 1){
                    KyzhSpDatas.TOKEN = response.body().data.token;
                    KyzhSpDatas.PRE_TOKEN = response.body().data.token;
                    KyzhSpDatas.IDCARD_VERIFY = response.body().data.idcard_verify==1?true:false;
                    KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;

                    KyzhSpDatas.UID = response.body().data.login_uid;
                    SPUtils spUtils  = new SPUtils(context);
                    ToastUtils.showL(context,"登录成功");
                      spUtils.putString(SPUtils.KYZH_PRE_TOKEN,KyzhSpDatas.PRE_TOKEN);
                      spUtils.putString(SPUtils.KYZH_UID,KyzhSpDatas.UID);

                    if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)){
                        if (KyzhSpDatas.IDCARD_VERIFY){
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN))
                                KyzhLib.accountListener.error("登录失败");
                            else{
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN,KyzhSpDatas.UID);
                            }
                            context.finish();
                        }else{
                            DialogUtils.showVerify(context);
                        }
                    }else{
                        if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                            KyzhLib.accountListener.error("登录失败");
                        } else{
                            KyzhLib.accountListener.success(KyzhSpDatas.TOKEN,KyzhSpDatas.UID);
                        }
                        context.finish();
                    }

                    return;
                }
                ToastUtils.showL(context,response.body().message);
            }
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown",t.toString(), null);
            }
        });
    }

    /**
     * 渠道登录
     * @param context
     * @param uid
     * @param listener
     */
    public static void appLogin(final Activity context, String uid, final LoginListener listener){
        DialogUtils.loadingStart(context,"正在登录,请稍候......");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("uid",uid);
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(context));
        parm.put("member_id", KyzhSpDatas.CHANNEL_ID);

        // Only uid and appid are signed; member_id is sent in the map but left out of the sign.
        parm.put("sign", RequestUtils.getHttpSign(uid, ValueUtils.getAppid(context)));
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));

        Call<Code<AccountLogin>> call = NetCon.HttpQuery().loginResult(KyzhHttpUrl.appLogin,result);
        call.enqueue(new Callback<Code<AccountLogin>>() {
            @Override
            public void onResponse(Call<Code<AccountLogin>> call, Response<Code<AccountLogin>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context,"登录失败");
                    return;
                }

                // This writes the same state as accountLogin and reports true without a toast.
                if (response.body().code == 1){
                    KyzhSpDatas.TOKEN = response.body().data.token;
                    KyzhSpDatas.PRE_TOKEN = response.body().data.token;
                    KyzhSpDatas.IDCARD_VERIFY = response.body().data.idcard_verify==1?true:false;
                    KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                    KyzhSpDatas.UID = response.body().data.login_uid;
                    SPUtils spUtils  = new SPUtils(context);
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN,KyzhSpDatas.PRE_TOKEN);
                    spUtils.putString(SPUtils.KYZH_UID,KyzhSpDatas.UID);
                    listener.login(true);
                    return;
                }
                ToastUtils.showL(context,response.body().message);
                listener.login(false);
            }
            @Override
            public void onFailure(Call<Code<AccountLogin>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // Unlike smsLogin, a failure both shows the dialog and reports false to the
                // listener.
                DialogUtils.showExceptionDialog(context, "UnKnown",t.toString(), null);
                listener.login(false);
            }
        });
    }

}
