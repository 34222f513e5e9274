/*
 * Shows a titled web page in a WebView and is launched through start with "title" and "url"
 * extras. JavaScript alerts from the page drive logout: the alert text "注销成功" triggers a full
 * logout through logoff(null), and any other text is treated as an error message. Navigation is
 * intercepted so that WeChat, Alipay, mail and phone schemes open in external apps, while other
 * links reload in the WebView with a Referer header. Back presses step through the WebView history
 * before the activity closes.
 */
package obnerel.core.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.floatview.FloatUtils;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.core.weight.TitleView;

import java.util.HashMap;

/**
 * 显示页面
 */
public class BrowserActivity extends KyzhBaseActivity {
    private WebView webView;
    /**
     * Holds the link currently being handled; on API 21+ shouldOverrideUrlLoading overwrites it
     * with each navigation's URL.
     */
    private String url;

    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_browser"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        titleView.setText(title);
        webView = findViewById(CPResourceUtil.getId("webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A null message only dismisses the alert. Returning true means the WebView shows
                // no dialog of its own in either case.
                if (message == null) {
                    result.cancel();
                } else {
                    // Only this exact text clears the session. Any other text is toasted or
                    // forwarded to the listener as an error by logoff.
                    if (TextUtils.equals(message, "注销成功")) {
                        logoff(null);
                    } else {
                        logoff(message);
                    }
                    result.cancel();
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled. On API 21+ mixed content is also
                // disallowed for the rest of this WebView's life.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Below API 21 the request URL is not read, so the checks below use the last
                // stored value of url.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }
                try {
                    // These schemes go to an external app through ACTION_VIEW. If no app can
                    // handle the link, startActivity throws and returning false lets the WebView
                    // try the link itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://") || url.startsWith("mailto://")
                            || url.startsWith("tel://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Every other link is reloaded here with Referer set to BASEURL. Returning true
                // stops the default load, so the page is not loaded twice.
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", KyzhSpDatas.BASEURL);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Two paths, chosen by whether KyzhLib.logofflistener is registered. With no listener, a
     * non-empty message is only toasted, while an empty one clears the session in memory and in
     * preferences, hides the floating windows, closes the task and ends the process. With a
     * listener, an empty message clears the session, hides the windows, calls success and finishes
     * each activity in KyzhSdk.activitys; a non-empty message goes to error instead.
     */
    private void logoff(String errorMsg) {
        if (KyzhLib.logofflistener == null) {
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showL(this, errorMsg);
            } else {
                KyzhSpDatas.TOKEN = "";
                KyzhSpDatas.UID = "";
                KyzhSpDatas.PRE_TOKEN = "";
                SPUtils spUtils = new SPUtils(this);
                // The pre-token and uid are first written as empty and then removed, so both keys
                // end up absent from preferences.
                spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                spUtils.remove(SPUtils.KYZH_PRE_TOKEN);
                spUtils.remove(SPUtils.KYZH_UID);
                Log.e("KyzhLib", "登出，清理缓存");
                KyzhSpDatas.isLoginOut = true;
                FloatUtils.closeFloatWindow();
                FloatWinManager.getInstance().hideFloatWin();
                finishAffinity();
                // Ends the whole process, not only this screen, after finishAffinity has closed
                // the task's activities.
                System.exit(0);
            }
        } else {
            if (TextUtils.isEmpty(errorMsg)) {
                KyzhSpDatas.TOKEN = "";
                KyzhSpDatas.UID = "";
                KyzhSpDatas.PRE_TOKEN = "";
                SPUtils spUtils = new SPUtils(this);
                // This path writes empty values but does not remove the keys, and it leaves the
                // process running.
                spUtils.putString(SPUtils.KYZH_PRE_TOKEN, KyzhSpDatas.PRE_TOKEN);
                spUtils.putString(SPUtils.KYZH_UID, KyzhSpDatas.UID);
                FloatUtils.closeFloatWindow();
                FloatWinManager.getInstance().hideFloatWin();
                KyzhLib.logofflistener.success();
                for (int i = 0; i < KyzhSdk.activitys.size(); i++) {
                    KyzhSdk.activitys.get(i).finish();
                }
            } else {
                KyzhLib.logofflistener.error(errorMsg);
            }
        }
    }
}
