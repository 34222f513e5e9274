/*
 * Sends account, profile, news, gift, coupon and role requests to the server through
 * NetCon.HttpQuery(). Each reply becomes a toast, a dialog, an Activity finish or a listener
 * callback. Every method is static and stands alone: some first check their string arguments, then
 * each builds a parameter map or reads values held in KyzhSpDatas (TOKEN, APP_ID, UID, CHANNEL_ID,
 * LOGIN_KEY), enqueues a Retrofit call and returns before the reply arrives. Several request
 * bodies are Gson JSON passed through RequestUtils.aesEcb, and some reply payloads go back through
 * RequestUtils.aesEcbDecode before parsing. State is shared through KyzhSpDatas:
 * getUserInfo(UserInfoListener) writes UID and verify writes IDCARD_VERIFY, and noticeID later
 * sends whatever UID it finds.
 */
package obnerel.core.http.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.beans.Code;
import obnerel.core.beans.Code1;
import obnerel.core.beans.Codes;
import obnerel.core.beans.Coupon;
import obnerel.core.beans.Gift;
import obnerel.core.beans.NewsListItem;
import obnerel.core.beans.PayHistory;
import obnerel.core.beans.Service;
import obnerel.core.beans.UserInfo;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.NetCon;
import obnerel.core.listener.BallListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GiftListAdapter;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.ListCouponAdapter;
import obnerel.core.listener.NewListener;
import obnerel.core.listener.NewsListener;
import obnerel.core.listener.NoticeListener;
import obnerel.core.listener.PayHistoryListener;
import obnerel.core.listener.ServiceListener;
import obnerel.core.listener.StringListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.RequestUtils;
import obnerel.core.utils.ToastUtils;
import com.google.gson.Gson;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; every value the requests share lives in static fields of KyzhSpDatas,
 * so the methods can be called from anywhere without an instance.
 */
public class UserRequest {
    /**
     * Checks the four fields in order and toasts only the first empty one, sending no request in
     * that case. All arguments must be non-null, since isEmpty is called on each. On code 1 the
     * Activity is finished.
     */
    public static void changePassword(final Activity context, String phone, String password, String code, String sessionId) {
        if (phone.isEmpty()) {
            ToastUtils.showL(context, "手机号不能为空");
        } else if (password.isEmpty()) {
            ToastUtils.showL(context, "密码不能为空");
        } else if (code.isEmpty()) {
            ToastUtils.showL(context, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(context, "请先获取验证码");
        } else {
            Map<String, String> parm = new HashMap<>();
            parm.put("phone", phone);
            parm.put("passwd", password);
            parm.put("code", code);
            parm.put("sessionid", sessionId);
            // The time is read once so that the same string goes into both the "time" field and
            // the sign input; two separate reads could differ.
            String time = RequestUtils.getTime();
            parm.put("time", time);
            // The sign joins phone, password, sessionId, code, time and a fixed suffix in that
            // order, which is not the order the map is filled. For example, phone "138", password
            // "pw", session "s1", code "42" and time "100" hash "138pws142100" followed by the
            // suffix, so reordering the parts changes the hash.
            parm.put("sign", RequestUtils.md5(phone + password + sessionId + code + time + "YOUR_SIGN_SECRET"));
            // Gson serialises the whole map, sign included, and the JSON string is passed through
            // RequestUtils.aesEcb to form the single body argument of stringResult.
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.changePassword, s);
            // enqueue returns at once and the callbacks run later, so changePassword returns
            // before the Activity is finished or any toast appears.
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    // Retrofit leaves body() null when the HTTP status is not successful, so this
                    // branch covers server error statuses as well as an empty reply.
                    if (response.body() == null) {
                        ToastUtils.showL(context, "修改密码失败,请稍后重试");
                        return;
                    }
                    // The server message is toasted whatever the code, so the user sees both
                    // success and rejection text; only code 1 leads to finishing the Activity.
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        context.finish();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /**
     * Unlike changePassword, this sends KyzhSpDatas.TOKEN alongside the body and shows a loading
     * dialog that each callback path dismisses. On code 1 the listener's notice() runs after the
     * server message has been toasted.
     */
    public static void bindPhone(final Activity context, String phone, String code, String sessionId, final EmptyListener listener) {
        if (phone.isEmpty()) {
            ToastUtils.showL(context, "手机号不能为空");
        } else if (code.isEmpty()) {
            ToastUtils.showL(context, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(context, "请先获取验证码");
        } else {
            // The loading dialog is opened only after validation passes, so rejected input never
            // leaves a dialog open.
            DialogUtils.loadingStart(context, "正在绑定手机号.....");
            Map<String, String> parm = new HashMap<>();
            parm.put("phone", phone);
            parm.put("code", code);
            parm.put("sessionid", sessionId);
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.bindPhone, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) {
                        ToastUtils.showL(context, "绑定手机失败,请稍后重试");
                        return;
                    }
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        listener.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                    DialogUtils.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Only code and sessionId are checked; phone is put into the map as given, even when empty.
     */
    public static void unbindPhone(final Activity context, String phone, String code, String sessionId, final EmptyListener listener) {
        if (code.isEmpty()) {
            ToastUtils.showL(context, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(context, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(context, "正在解除绑定.....");
            Map<String, String> parm = new HashMap<>();
            parm.put("phone", phone);
            parm.put("code", code);
            parm.put("sessionid", sessionId);
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.unbindPhone, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) {
                        ToastUtils.showL(context, "解除绑定失败,请稍后重试");
                        return;
                    }
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        listener.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                    DialogUtils.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Sends only the token, with no body. No loading dialog is opened here, yet a reply dismisses
     * one, so a dialog the caller opened before calling is closed when the response arrives. A
     * null body finishes the Activity at once, and a network failure finishes it through the
     * EmptyListener handed to the exception dialog.
     */
    public static void getBallContent(final Activity context, final BallListener ballListener) {
        Call<Code<String>> call = NetCon.HttpQuery().tokenToStringResult(KyzhHttpUrl.ball, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "加载失败,请重新进入");
                    context.finish();
                    return;
                }
                if (response.body().code == 1) {
                    // The data field is a string that is decoded by aesEcbDecode and then parsed
                    // into BallInfo; a parse exception here is not caught, unlike in
                    // getUserInfo(Context, BallListener).
                    String string = RequestUtils.aesEcbDecode(response.body().data);
                    ballListener.ball(new Gson().fromJson(string, BallInfo.class));
                } else {
                    ToastUtils.showL(context,response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context,"UnKnown",t.toString(), new EmptyListener() {
                    @Override
                    public void notice() {
                        context.finish();
                    }
                });
            }
        });
    }

    /**
     * Same flow as getBallContent but against the userCenter endpoint; both deliver a BallInfo
     * through the one-argument ballListener.ball.
     */
    public static void getUserCenterInfo(final Activity context, final BallListener ballListener) {
        Call<Code<String>> call = NetCon.HttpQuery().tokenToStringResult(KyzhHttpUrl.userCenter, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "加载失败,请重新进入");
                    context.finish();
                    return;
                }
                if (response.body().code == 1) {
                    String string = RequestUtils.aesEcbDecode(response.body().data);
                    ballListener.ball(new Gson().fromJson(string, BallInfo.class));
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), new EmptyListener() {
                    @Override
                    public void notice() {
                        context.finish();
                    }
                });
            }
        });
    }

    /**
     * Overload of getUserInfo that uses KyzhSpDatas.PRE_TOKEN instead of TOKEN and shows no UI.
     * Every outcome reaches the two-argument ballListener.ball, and the flag is true only when
     * code is 1 and parsing succeeds. Failures pass a newly constructed BallInfo, so the listener
     * never receives null.
     */
    public static void getUserInfo(Context context, final BallListener ballListener) {
        Call<Code<String>> call = NetCon.HttpQuery().tokenToStringResult(KyzhHttpUrl.userCenter, KyzhSpDatas.PRE_TOKEN);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                if (response.body() == null) {
                    ballListener.ball(new BallInfo(), false);
                    return;
                }
                if (response.body().code == 1) {
                    String string = RequestUtils.aesEcbDecode(response.body().data);
                    // Only parsing is wrapped, so malformed decoded JSON becomes a false result,
                    // while aesEcbDecode itself runs outside the try.
                    try {
                        ballListener.ball(new Gson().fromJson(string, BallInfo.class), true);
                    } catch (Exception e) {
                        ballListener.ball(new BallInfo(), false);
                    }

                } else {
                    ballListener.ball(new BallInfo(), false);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                ballListener.ball(new BallInfo(), false);
            }
        });
    }

    /**
     * The ID number must be at least 18 characters long: a 17-character value gets the format
     * toast, while 18 or more are sent. No other format check is made here.
     */
    public static void verify(final Activity context, String name, String number, final EmptyListener emptyListener) {
        if (name.isEmpty()) {
            ToastUtils.showL(context, "姓名不能为空");
        } else if (number.isEmpty()) {
            ToastUtils.showL(context, "身份证号不能为空");
        } else if (number.length() < 18) {
            ToastUtils.showL(context, "身份证号格式不对");
        } else {
            Map<String, String> parm = new HashMap<>();
            parm.put("name", name);
            parm.put("idcard", number);
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.verify, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    if (response.body() == null) {
                        ToastUtils.showL(context, "实名认证失败,请稍后重试");
                        return;
                    }
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        // The flag is set before the listener runs, so code inside notice()
                        // already sees the verified state.
                        KyzhSpDatas.IDCARD_VERIFY = true;
                        emptyListener.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /**
     * Requests page p of the payment history. On code 1 the num, money, p, max_p and list fields
     * of the reply are handed to the listener in one call, so the caller can compare p with max_p
     * before asking for another page.
     */
    public static void getPayHistory(final Activity context, int p, final PayHistoryListener listener) {
        Call<Code<PayHistory>> call = NetCon.HttpQuery().payHistory(KyzhHttpUrl.payhistory, KyzhSpDatas.TOKEN, KyzhSpDatas.APP_ID, p);
        call.enqueue(new Callback<Code<PayHistory>>() {
            @Override
            public void onResponse(Call<Code<PayHistory>> call, Response<Code<PayHistory>> response) {
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    // data is dereferenced without a null check, so a code-1 reply must carry a
                    // data object.
                    listener.payHistory(response.body().data.num, response.body().data.money, response.body().data.p, response.body().data.max_p, response.body().data.list);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<PayHistory>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Paged like getPayHistory: the listener receives p, max_p and the list for the requested
     * page. The news call takes APP_ID before the page number and the token last, unlike
     * payHistory.
     */
    public static void getNews(final Activity context, int p, final NewsListener listener) {
        Call<Code<NewsListItem>> call = NetCon.HttpQuery().news(KyzhHttpUrl.news, KyzhSpDatas.APP_ID, p, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<NewsListItem>>() {
            @Override
            public void onResponse(Call<Code<NewsListItem>> call, Response<Code<NewsListItem>> response) {
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.listener(response.body().data.p, response.body().data.max_p, response.body().data.list);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<NewsListItem>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Looks up one news item by id; the reply's data object is passed to listener.getNew as is,
     * with no decoding step.
     */
    public static void getNewsDetail(final Activity context, String id, final NewListener listener) {
        Call<Code<NewsListItem.News>> call = NetCon.HttpQuery().newsDetail(KyzhHttpUrl.newsDetail, id, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<NewsListItem.News>>() {
            @Override
            public void onResponse(Call<Code<NewsListItem.News>> call, Response<Code<NewsListItem.News>> response) {
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.getNew(response.body().data);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<NewsListItem.News>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Code 1 hands the Service data to listener.getService, and any other code toasts the server
     * message instead.
     */
    public static void getService(final Activity context, final ServiceListener listener) {
        Call<Code<Service>> call = NetCon.HttpQuery().getService(KyzhHttpUrl.service, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<Service>>() {
            @Override
            public void onResponse(Call<Code<Service>> call, Response<Code<Service>> response) {
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.getService(response.body().data);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<Service>> call, Throwable t) {
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * The listener receives a list on code 1 and null on any other code, so getListGift must
     * accept null. On a null body or a network failure it is not called at all.
     */
    public static void getGift(final Activity context, final GiftListAdapter listener) {
        DialogUtils.loadingStart(context, "正在获取礼包,请稍后...");
        Call<Codes<Gift>> call = NetCon.HttpQuery().gift(KyzhHttpUrl.gift, KyzhSpDatas.APP_ID, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Codes<Gift>>() {
            @Override
            public void onResponse(Call<Codes<Gift>> call, Response<Codes<Gift>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.getListGift(response.body().data);
                } else {
                    listener.getListGift(null);
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<Gift>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Claims the gift with the given id and, on code 1, shows the returned data string in a gift
     * dialog rather than passing it to a listener.
     */
    public static void getGiftCode(final Activity context, String id) {
        DialogUtils.loadingStart(context, "正在获取礼包,请稍后...");
        Call<Code<String>> call = NetCon.HttpQuery().getGift(KyzhHttpUrl.getGift, KyzhSpDatas.TOKEN, id);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    DialogUtils.showGiftDialog(context, response.body().data);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * showDialog is a Boolean that gets unboxed, so it must not be null. The reply path dismisses
     * the loading dialog even when showDialog was false.
     */
    public static void coupon(Activity context, Boolean showDialog, final ListCouponAdapter listener) {
        if (showDialog) DialogUtils.loadingStart(context, "正在查询代金券,请稍后...");
        Call<Codes<Coupon>> call = NetCon.HttpQuery().coupon(KyzhHttpUrl.coupon, KyzhSpDatas.TOKEN, KyzhSpDatas.APP_ID);
        call.enqueue(new Callback<Codes<Coupon>>() {
            @Override
            public void onResponse(Call<Codes<Coupon>> call, Response<Codes<Coupon>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.getCouponList(response.body().data);
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Codes<Coupon>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Claims the coupon with the given id for the current APP_ID. Success only calls notice() with
     * no toast, while other codes toast the server message.
     */
    public static void getCoupon(final Activity context, String id, final EmptyListener listener) {
        DialogUtils.loadingStart(context, "正在领取代金券,请稍后...");
        Call<Code<String>> call = NetCon.HttpQuery().getCoupon(KyzhHttpUrl.getCoupon, KyzhSpDatas.TOKEN, id, KyzhSpDatas.APP_ID);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "获取数据失败");
                    return;
                }
                if (response.body().code == 1) {
                    listener.notice();
                } else {
                    ToastUtils.showL(context, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Reports role data through GuestLoginListener instead of toasts, so it needs no Activity.
     * uid, roleName, charId, lv, serverId and serverName must be non-empty (TextUtils.isEmpty also
     * rejects null); power is not checked.
     */
    public static void pushRoleInfo(String uid, String roleName, String charId, String lv, String power, String serverId, String serverName, final GuestLoginListener listener) {
        if (TextUtils.isEmpty(uid)) {
            listener.error("uid不能为空");
        } else if (TextUtils.isEmpty(roleName)) {
            listener.error("角色名不能为空");
        } else if (TextUtils.isEmpty(charId)) {
            listener.error("角色Id不能为空");
        } else if (TextUtils.isEmpty(lv)) {
            listener.error("等级不能为空");
        } else if (TextUtils.isEmpty(serverId)) {
            listener.error("区服ID不能为空");
        } else if (TextUtils.isEmpty(serverName)) {
            listener.error("区服名不能为空");
        } else {
            // uid is not put into the map; it only enters the sign input.
            Map<String, String> parm = new HashMap<>();
            parm.put("appid", KyzhSpDatas.APP_ID);
            parm.put("role_name", roleName);
            parm.put("charid", charId);
            parm.put("level", lv);
            parm.put("power", power);
            parm.put("serverid", serverId);
            parm.put("servername", serverName);
            // The sign joins uid, charId, lv, power and LOGIN_KEY. For example, uid "10", charId
            // "7", lv "3" and power "500" hash "1073500" followed by the key. A null power is
            // appended as the text "null" by string concatenation.
            parm.put("sign", RequestUtils.md5(uid + charId + lv + power + KyzhSpDatas.LOGIN_KEY));
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.pushRole, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    if (response.body() == null) {
                        listener.error("网络原因,上传失败");
                        return;
                    }
                    if (response.body().code == 1) {
                        listener.success();
                    } else {
                        listener.error(response.body().message);
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    // getLocalizedMessage can return null for an exception built without a
                    // message, so listener.error may receive null here.
                    listener.error(t.getLocalizedMessage());
                }
            });

        }
    }

    /**
     * On code 1 the data is decoded and parsed into UserInfo, and its uid is both stored and
     * passed to listener.success. Any other outcome reports a message through listener.error, so
     * the listener is the only output.
     */
    public static void getUserInfo(final UserInfoListener listener) {
        Call<Code<String>> call = NetCon.HttpQuery().getUserInfo(KyzhHttpUrl.userInfo, KyzhSpDatas.TOKEN, "1");
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                if (response.body() == null) {
                    listener.error("获取失败");
                    return;
                }
                if (response.body().code == 1) {
                    String s = RequestUtils.aesEcbDecode(response.body().data);
                    UserInfo userInfo = new Gson().fromJson(s, UserInfo.class);
                    // UID is written before the listener runs, so code in success() and any later
                    // noticeID call already see the new value.
                    KyzhSpDatas.UID = userInfo.uid;
                    listener.success(userInfo.uid);
                } else {
                    listener.error(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                listener.error(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The address is not checked here, so an empty one is sent as given. The server message is
     * always toasted, and on code 1 the returned data string goes to listener.token.
     */
    public static void sendEmailCode(final Activity context, String email, final StringListener listener) {
        DialogUtils.loadingStart(context, "正在发送邮箱验证码......");
        Call<Code<String>> call = NetCon.HttpQuery().sendEmailCode(KyzhHttpUrl.sendEmailCode, email, KyzhSpDatas.TOKEN);
        call.enqueue(new Callback<Code<String>>() {
            @Override
            public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                DialogUtils.dismissLoadingDialog();
                if (response.body() == null) {
                    ToastUtils.showL(context, "发送失败");
                    return;
                }
                ToastUtils.showL(context, response.body().message);
                if (response.body().code == 1) {
                    listener.token(response.body().data);
                }
            }

            @Override
            public void onFailure(Call<Code<String>> call, Throwable t) {
                DialogUtils.dismissLoadingDialog();
                DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
            }
        });
    }

    /**
     * Same request shape as bindPhone, with the address placed under the "phone" key and sent to
     * the bindEmail endpoint with the token.
     */
    public static void bindEmail(final Activity context, String email, String code, String sessionId, final EmptyListener listener) {
        if (email.isEmpty()) {
            ToastUtils.showL(context, "邮箱不能为空");
        } else if (code.isEmpty()) {
            ToastUtils.showL(context, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(context, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(context, "正在绑定邮箱......");
            Map<String, String> parm = new HashMap<>();
            parm.put("phone", email);
            parm.put("code", code);
            parm.put("sessionid", sessionId);
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.bindEmail, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) {
                        ToastUtils.showL(context, "发送失败");
                        return;
                    }
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        listener.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                }
            });
        }
    }


    /**
     * Like unbindPhone, only code and sessionId are checked; the address goes under the "phone"
     * key whether or not it is empty.
     */
    public static void unbindEmail(final Activity context, String email, String code, String sessionId, final EmptyListener listener) {
        if (code.isEmpty()) {
            ToastUtils.showL(context, "验证码不能为空");
        } else if (sessionId.isEmpty()) {
            ToastUtils.showL(context, "请先获取验证码");
        } else {
            DialogUtils.loadingStart(context, "正在解除绑定......");
            Map<String, String> parm = new HashMap<>();
            parm.put("phone", email);
            parm.put("code", code);
            parm.put("sessionid", sessionId);
            String s = RequestUtils.aesEcb(new Gson().toJson(parm));
            Call<Code<String>> call = NetCon.HttpQuery().stringResult(KyzhHttpUrl.unBindEmail, s, KyzhSpDatas.TOKEN);
            call.enqueue(new Callback<Code<String>>() {
                @Override
                public void onResponse(Call<Code<String>> call, Response<Code<String>> response) {
                    DialogUtils.dismissLoadingDialog();
                    if (response.body() == null) {
                        ToastUtils.showL(context, "解除绑定失败,请稍后重试");
                        return;
                    }
                    ToastUtils.showL(context, response.body().message);
                    if (response.body().code == 1) {
                        listener.notice();
                    }
                }

                @Override
                public void onFailure(Call<Code<String>> call, Throwable t) {
                    DialogUtils.dismissLoadingDialog();
                    DialogUtils.showExceptionDialog(context, "UnKnown", t.toString(), null);
                }
            });
        }
    }

    /**
     * Sends KyzhSpDatas.UID, CHANNEL_ID and TOKEN as they are at call time, so the uid is only
     * current if getUserInfo(UserInfoListener) has already stored it. The reply type Code1 signals
     * success through state == 1 rather than code.
     */
    public static void noticeID(final Activity context, final NoticeListener listener) {
        Call<Code1> codeCall = NetCon.HttpQuery().notice(KyzhHttpUrl.notice, KyzhSpDatas.UID, KyzhSpDatas.CHANNEL_ID, KyzhSpDatas.TOKEN);
        codeCall.enqueue(new Callback<Code1>() {
            @Override
            public void onResponse(Call<Code1> call, Response<Code1> response) {
                if (response.body() == null) {
                    listener.error("失败");
                    return;
                }
                if (response.body().state == 1) {
                    listener.success();
                } else {
                    listener.error(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<Code1> call, Throwable t) {
                // A network failure passes a fixed message rather than the throwable's text,
                // unlike pushRoleInfo and getUserInfo(UserInfoListener).
                listener.error("失败");
            }
        });
    }
}
