/*
 * Opens BrowserActivity through its start helper, then calls the WebView's WebViewClient directly
 * with proxy requests to check how each URL is routed and how a certificate error leaves the
 * settings.
 */
package obnerel.core.ui.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import obnerel.core.SdkTestBase;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.weight.TitleView;
import org.junit.Test;

public class BrowserActivityTest extends SdkTestBase {

    /** The title is shown, the URL loaded; app schemes go to the system, pages load with a Referer; a certificate error allows no mixed content. */
    @Test
    public void showsTitleLoadsUrlAndHandsSchemesToTheSystem() {
        String url = KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=agreement&id=1";
        BrowserActivity.start(game, "用户协议", url);
        BrowserActivity b = next(game);
        // Child 1 of TitleView is the title; child 0 is the back label.
        assertEquals("用户协议", ((TextView) ((TitleView) view(b, "titleView")).getChildAt(1)).getText().toString());
        WebView wv = view(b, "webview");
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // Each non-web scheme is claimed by the client and handed to an ACTION_VIEW intent with
        // the same data string.
        for (String u : new String[]{"weixin://wap/pay?id=1", "alipays://platformapi/startapp", "alipay://pay", "mailto://kefu@example.com", "tel://4000000000"}) {
            assertTrue(c.shouldOverrideUrlLoading(wv, request(u)));
            Intent i = shadowOf(b).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(u, i.getDataString());
        }
        String page = KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=agreement&id=2";
        // Web pages are claimed too, but loaded in the same WebView with BASEURL as Referer
        // instead of starting an Activity.
        assertTrue(c.shouldOverrideUrlLoading(wv, request(page)));
        assertNull(shadowOf(b).getNextStartedActivity());
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        assertEquals(KyzhSpDatas.BASEURL, shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        // A bare handler and a null error suffice; only the mixed content mode is checked
        // afterwards.
        c.onReceivedSslError(wv, new SslErrorHandler(), null);
        assertNotEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, wv.getSettings().getMixedContentMode());
    }

    private static WebResourceRequest request(String url) {
        // Every interface method returns the Uri, so the proxy works only while the client calls
        // getUrl alone; a boolean method such as isForMainFrame would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(url));
    }
}
