/*
 * Two network helpers. sendSms posts an encoded request for a text-message code and passes the
 * returned data string to a StringListener; getPhoneCode fetches the country dialing list. Both
 * get their callbacks on the main thread through NetCon, show a toast for an empty body or a
 * server message, and open an exception dialog when the transport fails. sendSms also shows a
 * loading dialog, which both callbacks dismiss.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import obnerel.core.beans.Code;
import obnerel.core.beans.Codes;
import obnerel.core.beans.PhoneCode;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.CountryNumListener;
import obnerel.core.listener.StringListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.core.utils.ValueUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsRequest {
    /**
     * Sent as the decimal string in the type field of sendSms.
     */
    public static final int LOGIN_BY_PHONE = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int BIND_PHONE = 3;
    public static final int UNBIND_PHONE = 4;

    /**
     * 发送短信验证码，成功后回调sessionid
     */
    public static void sendSms(final Activity context, String phone, String countryNum, int type, final StringListener listener) {
        // A null or empty phone stops here with a toast, before any loading dialog or request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showL(context, "手机号不能为空");
            return;
        }
        DialogUtils.loadingStart(context, "正在发送验证码......");
        HashMap<String, String> parm = new HashMap<>();
        parm.put("phone", phone);
        parm.put("area", countryNum);
        parm.put("type", String.valueOf(type));
        parm.put("time", RequestUtils.getTime());
        parm.put("appid", ValueUtils.getAppid(context));
        // The parameters become JSON, and aesEcb turns that into the single data field the
        // endpoint takes.
        String result = RequestUtils.aesEcb(new Gson().toJson(parm));
        NetCon.HttpQuery().stringResult(KyzhHttpUrl.sendSms, result).enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                // A null body, for example from a non-2xx HTTP status, gives a toast and no
                // listener call.
                if (response.body() == null) {
                    ToastUtils.showL(context, "发送失败");
                    return;
                }
                // The server's message is shown whatever the code; only code 1 reaches the
                // listener, so on any other code the caller is never called back.
                ToastUtils.showL(context, response.body().message);
                if (response.body().code == 1) {
                    listener.token(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                // Transport errors, such as no network, go to an exception dialog and never reach
                // the listener.
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * 获取国家长途区号
     */
    public static void getPhoneCode(final Activity context, final CountryNumListener listener) {
        NetCon.HttpQuery().countryNum(KyzhHttpUrl.country_num).enqueue(new Callback<Codes<PhoneCode>>() {
            @Override
            public void onResponse(Call<Codes<PhoneCode>> call, Response<Codes<PhoneCode>> response) {
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                // Unlike sendSms, this shows the server message only when the code is not 1.
                if (response.body().code == 1) {
                    listener.getNumData(response.body().data);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<PhoneCode>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }
}
