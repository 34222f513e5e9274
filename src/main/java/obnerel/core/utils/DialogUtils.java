/*
 * Builds and shows modal dialogs for loading, area-code choice, errors, link prompts, guest and
 * returning-account login, identity verification, gift codes, the privacy agreement and upgrades.
 * Each one is inflated from a layout whose resource ids are looked up by name through
 * CPResourceUtil. Every show method stores its dialog in the single static loadingDialog slot,
 * replacing whatever was there, and shows it through dialogCenterShow. Click handlers read that
 * slot when tapped rather than keeping their own reference, so they close whichever dialog is
 * stored at that moment. Login and verification results go back through listener callbacks and the
 * static fields of KyzhSpDatas, and choices are persisted with SPUtils.
 */
package obnerel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.BallInfo;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.IntListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.ui.browser.BrowserActivity;

public class DialogUtils {

    /**
     * Single shared slot for the dialog currently on screen; each show method overwrites it, and
     * only dismissLoadingDialog resets it to null.
     */
    private static AlertDialog loadingDialog = null;

    /**
     * 显示Loading提示框
     *
     * @param string
     * @param context
     */
    public static void loadingStart(Context context, String string) {
        // The view is inflated from the application context, while the dialog below is built from
        // the passed context, which supplies its window and theme.
        View loadingView = View.inflate(context.getApplicationContext(), CPResourceUtil.getLayoutId("htb_loading_view"), null);
        TextView tvMessage = loadingView.findViewById(CPResourceUtil.getId("tv1"));
        tvMessage.setText(string);
        // A dialog already in the slot is closed first, and the slot cleared if it was showing, so
        // calling loadingStart twice leaves one loading dialog rather than two stacked ones.
        if (loadingDialog != null) {
            DialogUtils.dismissLoadingDialog();
        }
        // Non-cancelable, so back press and outside taps cannot close it; it has to be ended with
        // dismissLoadingDialog.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbLoadingDialog")).setView(loadingView).setCancelable(false).create();
        DialogUtils.dialogCenterShow(loadingDialog);
    }

    /**
     * 显示区号选择框
     *
     * @param context
     * @param items
     * @param listener
     */
    public static void showListDialog(Context context, final String[] items, final IntListener listener) {
        // Cancelable list dialog; the tapped row index is handed to the listener, e.g. tapping the
        // third entry of items calls whichCheck(2).
        loadingDialog = new AlertDialog.Builder(context).setTitle("请选择区号").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                listener.whichCheck(i);
                loadingDialog.dismiss();
            }
        }).create();
        DialogUtils.dialogCenterShow(loadingDialog);

    }

    /**
     * 显示异常信息框
     *
     * @param context
     * @param message
     * @param title
     * @param emptyListener
     */
    public static void showExceptionDialog(Context context, String message, String title, final EmptyListener emptyListener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        // The title argument is shown as an error code after a fixed prefix, e.g. title "1001"
        // displays as 错误码:1001.
        tvTitle.setText("错误码:" + title);
        tvContent.setText(message);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with null only the dialog is closed.
                if (emptyListener != null) {
                    emptyListener.notice();
                }
                loadingDialog.dismiss();
            }
        });
        // Non-cancelable, so the close button is the only way out and the listener runs on every
        // close.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbLoadingDialog")).setView(view).setCancelable(false).create();
        DialogUtils.dialogCenterShow(loadingDialog);

    }

    /**
     * 显示url提示框
     *
     * @param context
     * @param message
     * @param title
     * @param emptyListener
     */
    public static void showUrlOpenDialog(final Context context, String message, String title, final String url, final EmptyListener emptyListener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_url_open_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        TextView tvOpen = view.findViewById(CPResourceUtil.getId("tvOpen"));
        tvTitle.setText("温馨提示");
        tvContent.setText(message);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyListener != null) {
                    emptyListener.notice();
                }
                loadingDialog.dismiss();
            }
        });
        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified before the view intent is sent, and it is called by
                // both buttons alike.
                if (emptyListener != null) {
                    emptyListener.notice();
                }
                // The url is opened with a generic ACTION_VIEW intent through the passed context,
                // and the system picks the app that handles its scheme.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbLoadingDialog")).setView(view).setCancelable(false).create();
        DialogUtils.dialogCenterShow(loadingDialog);

    }

    /**
     * 显示游客登录弹框
     *
     * @param context
     * @param bean
     * @param listener
     */
    public static void showGuestLoginView(final Context context, final AccountLogin bean, final GuestLoginListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_guest_login_view"), null);
        TextView userName = view.findViewById(CPResourceUtil.getId("tvUserName"));
        TextView password = view.findViewById(CPResourceUtil.getId("tvPassword"));
        Button login = view.findViewById(CPResourceUtil.getId("btLogin"));
        userName.setText(bean.user_name);
        password.setText(bean.passwd);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty token means the account must first sign in over the network; otherwise
                // the token already in the bean is used directly with no request.
                if (TextUtils.isEmpty(bean.token)) {
                    LoginRequest.accountLogin(context, bean.user_name, bean.passwd, new LoginListener() {
                        @Override
                        public void login(Boolean status) {
                            // Only a successful login closes the dialog; on failure it stays up
                            // and the listener receives the user name.
                            if (status) {
                                loadingDialog.dismiss();
                                listener.success();
                            } else {
                                listener.error(bean.user_name);
                            }
                        }
                    });
                } else {
                    // Token, pre-token, uid, verification state and guest credentials are all
                    // copied into the static KyzhSpDatas fields, which later code such as
                    // showVerify reads.
                    KyzhSpDatas.TOKEN = bean.token;
                    KyzhSpDatas.PRE_TOKEN = bean.token;
                    // Only idcard_verify equal to 1 counts as verified; any other value, e.g. 0,
                    // leaves IDCARD_VERIFY false, and showVerify is set to match, so the verify
                    // dialog will still appear for that account.
                    KyzhSpDatas.IDCARD_VERIFY = (bean.idcard_verify == 1);
                    KyzhSpDatas.showVerify = KyzhSpDatas.IDCARD_VERIFY;
                    SPUtils spUtils = new SPUtils(context);
                    KyzhSpDatas.UID = bean.login_uid;
                    KyzhSpDatas.GUEST_PASSWORD = bean.passwd;
                    KyzhSpDatas.GUEST_USERNAME = bean.user_name;
                    ToastUtils.showL(context, "登录成功");
                    // Only the pre-token and uid are persisted to preferences; the guest name and
                    // password are kept just in memory fields.
                    spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                    spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                    loadingDialog.dismiss();
                    listener.success();
                }
            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbGuestLoginDialog")).setView(view).setCancelable(false).create();
        DialogUtils.dialogCenterShow(loadingDialog);

    }

    /**
     * 关闭Loading提示框
     */
    public static void dismissLoadingDialog() {
        // Guarded so it can be called when nothing is shown; the slot is cleared only when a
        // visible dialog was closed, so a dialog that is not showing stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Returning-account prompt showing the user name and avatar from bean.user; login closes the
     * dialog before notifying the listener, while cancel only closes it.
     */
    public static void showpreLoginView(final Activity context, final BallInfo bean, final EmptyListener listener) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_prelogin"), null);
        ImageView image = view.findViewById(CPResourceUtil.getId("iv1"));
        TextView userName = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView cancel = view.findViewById(CPResourceUtil.getId("tv3"));
        Button login = view.findViewById(CPResourceUtil.getId("btLogin"));
        userName.setText(bean.user.user_name);
        ImageUtils.loadImage(context, bean.user.head, image);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
                listener.notice();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.dismiss();
            }
        });
        // No setCancelable(false) here, so back press or an outside tap also closes it without
        // calling the listener.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPreLoginDialog")).setView(view).create();
        DialogUtils.dialogCenterShow(loadingDialog);
    }

    /**
     * 显示身份认证弹框
     */
    public static void showVerify(final Activity context) {
        // Shown only while showVerify is false; once verification succeeds the flag is set to true
        // and later calls do nothing.
        if (!KyzhSpDatas.showVerify) {
            View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_verify"), null);
            Button commit = view.findViewById(CPResourceUtil.getId("btSubmit"));
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // The fields are looked up and read at tap time, so the values sent are
                    // whatever the user has typed, trimmed of surrounding whitespace.
                    EditText etName = view.findViewById(CPResourceUtil.getId("etName"));
                    EditText etNum = view.findViewById(CPResourceUtil.getId("etNum"));
                    String name = etName.getText().toString().trim();
                    String code = etNum.getText().toString().trim();
                    UserRequest.verify(context, name, code, new EmptyListener() {
                        @Override
                        public void notice() {
                            DialogUtils.dismissLoadingDialog();
                            KyzhSpDatas.showVerify = true;
                            // The login result goes through the global KyzhLib.accountListener: an
                            // empty TOKEN is reported as a failed login, otherwise token and uid
                            // are passed on, and the hosting activity is finished in both cases.
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            context.finish();
                        }
                    });
                }
            });
            // Non-cancelable, so this dialog can only be left through the submit callback.
            loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbGuestLoginDialog")).setCancelable(false).setView(view).create();
            DialogUtils.dialogCenterShow(loadingDialog);
        }
    }

    /**
     * 显示礼包码
     */
    public static void showGiftDialog(final Activity context, final String data) {
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_exception_view"), null);
        TextView tvTitle = view.findViewById(CPResourceUtil.getId("tvTitle"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tvClose"));
        tvTitle.setText("礼包码");
        tvContent.setText(data);
        // The exception layout is reused; its close button is relabelled as a copy button and
        // becomes the only action.
        tvClose.setText("复制");
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器：
                ClipboardManager manager = (ClipboardManager) KyzhSdk.Kyzhcontext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the current time in whole seconds, e.g. 12345678 ms gives the
                // label "12345"; the copied text is data unchanged.
                ClipData clip = ClipData.newPlainText("" + System.currentTimeMillis() / 1000, data);
                manager.setPrimaryClip(clip);
                ToastUtils.showL(context, "礼包码复制成功,请进入游戏使用");
                DialogUtils.dismissLoadingDialog();
            }
        });
        // This dialog is cancelable, so back press or an outside tap closes it without copying.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("htb_exception_view")).setView(view).create();
        DialogUtils.dialogCenterShow(loadingDialog);
    }

    /**
     * 显示隐私协议弹框
     *
     * @param context
     * @param listener
     */
    public static void showPactDialog(final Activity context, final EmptyListener listener) {

        try {
            // Class.forName either returns the class or throws, so this branch runs whenever that
            // channel class is on the classpath: the agreement is marked accepted without being
            // shown and the listener is notified at once.
            Class clazz = Class.forName("obnerel.channel.HTB3rdChannel");
            if (clazz != null) {
                SPUtils spUtils = new SPUtils(context);
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
                DialogUtils.dismissLoadingDialog();
                listener.notice();
                return;
            }
        } catch (ClassNotFoundException e) {
            // Without the class the exception is only logged and the agreement dialog below is
            // built.
            e.printStackTrace();
        }

        // The agreement text gets clickable spans over the two bracketed titles, each opening its
        // document in BrowserActivity.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_pact"), null);
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvAgree = view.findViewById(CPResourceUtil.getId("tv3"));
        String text = "首先感谢您的信任和使用。\n当您使用前请仔细阅读《用户注册协议》和《隐私政策》，了解我们对您个人信息的处理规则及申请权限的目的。\n我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于本《隐私政策》中规定的用途。为了您更好的使用本产品，请您在使用前仔细阅读并确认您已充分理解本《隐私政策》";

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(context, "用户协议", KyzhHttpUrl.yonghu);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                //去掉点击某个子条目时出现的下划线
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(context, "隐私政策", KyzhHttpUrl.yinsi);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                //去掉点击某个子条目时出现的下划线
                ds.setUnderlineText(false);
            }
        };

        // Each span includes the bracket marks: the user agreement title is 8 characters long, so
        // with start s its span is [s, s+8). lastIndexOf finds its single occurrence, while
        // indexOf picks the first of the three privacy policy titles, the one right after it, so
        // only that one becomes a link.
        int userAgreementStart = text.lastIndexOf("《用户注册协议》");
        int privacyPolicyStart = text.indexOf("《隐私政策》");
        spannableString.setSpan(span1, userAgreementStart, userAgreementStart + "《用户注册协议》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span2, privacyPolicyStart, privacyPolicyStart + "《隐私政策》".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvContent.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the titles
        // would only be coloured.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismissLoadingDialog();
                // Declining closes every activity in the task and then ends the process, so the
                // app cannot be used without agreeing.
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SPUtils spUtils = new SPUtils(context);
                // Accepting persists the same first-show flag that the channel shortcut above
                // sets, then hands control to the listener.
                spUtils.putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
                DialogUtils.dismissLoadingDialog();
                listener.notice();
            }
        });
        // Non-cancelable, leaving only the two buttons as exits.
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPactDialog")).setCancelable(false).setView(view).create();
        DialogUtils.dialogCenterShow(loadingDialog);
    }

    /**
     * 升级弹框
     *
     * @param context
     */
    public static void showUpApp(final Activity context) {
        try {
            Class clazz = Class.forName("obnerel.channel.HTB3rdChannel");
            if (clazz != null) {
                // With the channel class present no dialog is shown: an empty download address
                // only produces a toast, otherwise the address is opened straight away.
                if (TextUtils.isEmpty(KyzhBaseUrl.loadsrc)) {
                    ToastUtils.showL(context, "未配置下载链接");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(KyzhBaseUrl.loadsrc);
                intent.setData(contentUrl);
                context.startActivity(intent);
                return;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The agreement layout is reused for the upgrade prompt, with its title, content and agree
        // button given new text.
        View view = View.inflate(context, CPResourceUtil.getLayoutId("htb_dialog_pact"), null);
        TextView title = view.findViewById(CPResourceUtil.getId("tv1"));
        TextView tvContent = view.findViewById(CPResourceUtil.getId("tvContent"));
        TextView tvClose = view.findViewById(CPResourceUtil.getId("tv2"));
        TextView tvAgree = view.findViewById(CPResourceUtil.getId("tv3"));
        title.setText("检测到有新版本");
        tvAgree.setText("去下载");
        tvContent.setText("发现新版本");
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.dismissLoadingDialog();
                // Refusing the upgrade closes every activity in the task and ends the process, as
                // in the agreement dialog.
                context.finishAffinity();
                System.exit(0);
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(KyzhBaseUrl.loadsrc)) {
                    ToastUtils.showL(context, "未配置下载链接");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(KyzhBaseUrl.loadsrc);
                intent.setData(contentUrl);
                // The dialog is not dismissed after launching the download, and since it is
                // non-cancelable it is still up when the user returns.
                context.startActivity(intent);

            }
        });
        loadingDialog = new AlertDialog.Builder(context, CPResourceUtil.getStyleId("HtbPactDialog")).setCancelable(false).setView(view).create();
        DialogUtils.dialogCenterShow(loadingDialog);
    }

    /**
     * 居中显示弹框
     *
     * @param dialog
     */
    public static void dialogCenterShow(AlertDialog dialog) {
        // show() comes first and the window attributes are adjusted after it; the centred gravity
        // takes effect by writing the same attributes object back to the window.
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }
}
