package obnerel.core.ui.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import obnerel.core.SdkTestBase;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.htfloatwin.FloatWinManager;
import obnerel.core.init.KyzhLib;
import obnerel.core.init.KyzhSdk;
import obnerel.core.listener.NoticeListener;
import obnerel.core.ui.usercenter.coupon.KyzhCouponActivity;
import obnerel.core.ui.usercenter.gift.KyzhGiftActivity;
import obnerel.core.ui.usercenter.news.KyzhNewsActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import obnerel.core.weight.InfoView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import platform.PlatformServer;

public class UserCenterTest extends SdkTestBase {
    private ActivityController<KyzhUserCenterActivity> ctl;
    private KyzhUserCenterActivity uc;
    private String name;

    /** The centre shows the stand-in's account, head and state; the nav grid (3 columns upright, 1 lying) opens gifts, coupons, news. */
    @Test
    public void centreShowsAccountAndNavGrid() {
        String p = phone();
        open(p, true);
        assertEquals(p, row("infoPhone", 1));
        assertEquals("解绑", row("infoPhone", 2));
        assertEquals("", row("infoEmail", 1));
        assertEquals("绑定", row("infoEmail", 2));
        assertEquals("已实名", row("infoVerify", 2));
        ImageView head = view(uc, "ivHead");
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        GridView gv = view(uc, "gvBall");
        String[] titles = {"礼包", "代金券", "资讯"};
        Class<?>[] screens = {KyzhGiftActivity.class, KyzhCouponActivity.class, KyzhNewsActivity.class};
        assertEquals(3, gv.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(item(gv, i, "title")));
            gv.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(3, gv.getNumColumns());
        RuntimeEnvironment.setQualifiers("+land");
        GridView land = view(Robolectric.buildActivity(KyzhUserCenterActivity.class).setup().get(), "gvBall");
        waitFor(() -> land.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, land.getNumColumns());
    }

    /** Gifts are listed; a claim shows the code, "复制" puts it on the clipboard; a second claim is refused. */
    @Test
    public void giftCodeIsShownAndCopied() {
        open("", true);
        ListView lv = list(0, 3);
        assertEquals("新手礼包", text(item(lv, 0, "tvName")));
        assertEquals("金币x1000,体力x50", text(item(lv, 0, "tvContent")));
        View get = item(lv, 0, "tvGet");
        get.performClick();
        waitFor(() -> view(dialog(), "tvContent") != null && text(view(dialog(), "tvContent")).startsWith("LB"));
        String code = text(view(dialog(), "tvContent"));
        assertEquals("1", lastRequest("get_lb").get("id"));
        click(dialog(), "tvClose");
        ClipboardManager cm = (ClipboardManager) KyzhSdk.Kyzhcontext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码复制成功,请进入游戏使用", toast());
        assertFalse(dialog().isShowing());
        get.performClick();
        waitFor(() -> "您已领取过该礼包".equals(toast()));
    }

    /** Coupons are listed; claiming one refreshes the list with it marked received. */
    @Test
    public void couponClaimRefreshesList() {
        open("", true);
        ListView lv = list(1, 3);
        assertEquals("新人代金券", text(item(lv, 0, "tvName")));
        assertEquals("领取", text(item(lv, 0, "tvGet")));
        item(lv, 0, "tvGet").performClick();
        waitFor(() -> "已领取".equals(text(item(lv, 0, "tvGet"))));
        assertEquals("1", lastRequest("GetCoupon").get("id"));
        assertFalse(item(lv, 0, "tvGet").hasOnClickListeners());
        assertEquals("领取", text(item(lv, 1, "tvGet")));
    }

    /** News come a page at a time while p < max_p; a tap shows the item's detail. */
    @Test
    public void newsPagesAndDetail() {
        open("", true);
        ListView lv = list(2, 5);
        Activity n = (Activity) lv.getContext();
        assertEquals("游戏资讯第1期", text(item(lv, 0, "tvTitle")));
        for (int count : new int[]{10, 12}) {
            assertEquals(View.VISIBLE, view(n, "tvMore").getVisibility());
            click(n, "tvMore");
            waitFor(() -> lv.getAdapter().getCount() == count);
        }
        assertEquals("3", lastRequest("news").get("p"));
        assertEquals(View.GONE, view(n, "tvMore").getVisibility());
        lv.performItemClick(null, 6, 6);
        waitFor(() -> view(n, "tvDetail").getVisibility() == View.VISIBLE);
        assertEquals("7", lastRequest("news_info").get("id"));
        assertTrue(text(view(n, "tvDetail")).matches("游戏资讯第7期\\s+<p>这是第7期游戏资讯的内容。</p>"));
    }

    /** A phone is bound with an SMS code, then shown with "解绑"; unbinding with a code removes it. */
    @Test
    public void phoneBindAndUnbind() {
        bindThenUnbind("infoPhone", "etPhone", phone(), "解绑", "tvPhone");
        assertEquals("4", lastRequest("sendsms").get("type"));
    }

    /** An e-mail is bound with an e-mail code, then "已绑定"; unbinding removes it. */
    @Test
    public void emailBindAndUnbind() {
        bindThenUnbind("infoEmail", "etEmail", "m" + phone() + "@example.com", "已绑定", "tvEmail");
    }

    /** ID verification refuses bad input, then turns "去认证" into "已实名". */
    @Test
    public void idVerification() {
        open("", false);
        assertEquals("去认证", row("infoVerify", 2));
        Activity v = action("infoVerify");
        String[][] in = {{"", "1"}, {"张三", ""}, {"张三", "11010119900101"}, {"张三", "110101199001011234"}};
        String[] out = {"姓名不能为空", "身份证号不能为空", "身份证号格式不对"};
        for (int i = 0; i < 4; i++) {
            type(v, "etName", in[i][0]);
            type(v, "etNum", in[i][1]);
            click(v, "btSubmit");
            if (i < 3) assertEquals(out[i], toast());
        }
        waitFor(v::isFinishing);
        assertEquals("实名认证成功", toast());
        reload();
        assertEquals("已实名", row("infoVerify", 2));
    }

    /** Without a phone the change is refused; with one it goes through an SMS code. */
    @Test
    public void changePassword() {
        open("", true);
        ((ViewGroup) view(uc, "infoPassword")).getChildAt(2).performClick();
        assertEquals("请先绑定手机号", toast());
        assertNull(shadowOf(uc).getNextStartedActivity());
        String p = phone();
        open(p, true);
        Activity c = action("infoPassword");
        assertEquals(p, text(view(c, "etPhone")));
        assertFalse(view(c, "etPhone").isEnabled());
        submitCode(c, "etPassword", "newpw789");
        assertEquals("密码修改成功", toast());
        assertEquals("2", lastRequest("sendsms").get("type"));
        assertEquals("newpw789", lastRequest("Retrieve").get("passwd"));
    }

    /** Help shows the stand-in's contacts; about shows name, version and the three agreement pages. */
    @Test
    public void helpAndAbout() {
        open("", true);
        click(uc, "infoService");
        Activity s = next(uc);
        waitFor(() -> text(view(s, "tvQq")).equals("客服QQ：800012345"));
        assertEquals("客服电话：400-000-0000", text(view(s, "tvTel")));
        assertEquals("客服邮箱：kefu@example.com", text(view(s, "tvEmail")));
        click(uc, "infoAbout");
        Activity a = next(uc);
        assertEquals("游戏平台SDK", text(view(a, "tvName")));
        assertEquals("版本号：2.1.5", text(view(a, "tvVersion")));
        String[][] links = {{"tvYonghu", "用户协议"}, {"tvYinsi", "隐私政策"}, {"tvErtong", "儿童隐私保护"}};
        for (int i = 0; i < 3; i++) {
            click(a, links[i][0]);
            Intent it = shadowOf(a).getNextStartedActivity();
            assertEquals(links[i][1], it.getStringExtra("title"));
            assertEquals(KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=agreement&id=" + (i + 1), it.getStringExtra("url"));
        }
    }

    /** The cancellation page's "注销成功" alert logs out, closes balls and screens; other text goes to error. */
    @Test
    public void logoffAlertLogsOut() {
        List<String> got = new ArrayList<>();
        KyzhLib.logofflistener = new NoticeListener() {
            public void success() {
                got.add("ok");
            }

            public void error(String m) {
                got.add(m);
            }
        };
        open("", true);
        FloatWinManager.getInstance().showFloatWin(uc);
        ViewGroup content = uc.findViewById(android.R.id.content);
        View ball = content.getChildAt(content.getChildCount() - 1);
        assertTrue(windowBall());
        click(uc, "ifv1");
        Activity lo = next(uc);
        assertEquals("当前账号：" + name, text(view(lo, "tvAccount")));
        click(lo, "btLogoff");
        Activity b = next(lo);
        WebView wv = view(b, "webview");
        String url = KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=logoff&token=" + KyzhSpDatas.TOKEN;
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebChromeClient cc = shadowOf(wv).getWebChromeClient();
        JsResult r = new JsResult(null);
        assertTrue(cc.onJsAlert(wv, url, "登录已失效,请重新登录", r));
        assertEquals(List.of("登录已失效,请重新登录"), got);
        assertFalse(KyzhSpDatas.TOKEN.isEmpty());
        cc.onJsAlert(wv, url, "注销成功", r);
        assertEquals("ok", got.get(1));
        assertTrue(shadowOf(r).wasCancelled());
        assertEquals("", KyzhSpDatas.TOKEN + KyzhSpDatas.UID + KyzhSpDatas.PRE_TOKEN);
        SPUtils sp = new SPUtils(game);
        assertEquals("", sp.getString(SPUtils.KYZH_PRE_TOKEN, "x") + sp.getString(SPUtils.KYZH_UID, "x"));
        assertNull(ball.getParent());
        assertFalse(windowBall());
        assertTrue(uc.isFinishing() && lo.isFinishing() && b.isFinishing());
    }

    /** Binding refuses a missing phone, e-mail or code, a code never asked for and a wrong code. */
    @Test
    public void bindRefusesBadInput() {
        open("", true);
        Activity b = action("infoPhone");
        String[] out = {"手机号不能为空", "验证码不能为空", "请先获取验证码"};
        String[][] in = {{"", ""}, {phone(), ""}, {null, "123456"}};
        for (int i = 0; i < 3; i++) {
            if (in[i][0] != null) type(b, "etPhone", in[i][0]);
            type(b, "etCode", in[i][1]);
            click(b, "btSubmit");
            assertEquals(out[i], toast());
        }
        click(b, "tvGetCode");
        waitFor(() -> !view(b, "tvGetCode").isEnabled());
        type(b, "etCode", PlatformServer.lastCode + "9");
        click(b, "btSubmit");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(b.isFinishing());
        Activity e = action("infoEmail");
        click(e, "btSubmit");
        assertEquals("邮箱不能为空", toast());
    }

    private void bindThenUnbind(String row, String field, String value, String bound, String shown) {
        open("", true);
        assertEquals("绑定", row(row, 2));
        submitCode(action(row), field, value);
        reload();
        assertEquals(value, row(row, 1));
        assertEquals(bound, row(row, 2));
        Activity u = action(row);
        assertEquals(value, text(view(u, shown)));
        submitCode(u, null, null);
        reload();
        assertEquals("", row(row, 1));
        assertEquals("绑定", row(row, 2));
    }

    private void open(String mobile, boolean verified) {
        if (verified) {
            name = loginVerified(mobile);
        } else {
            name = newAccount(mobile, false);
            Activity l = openLogin();
            ((CheckBox) view(l, "cblogin")).setChecked(true);
            type(l, "etAccount", name);
            type(l, "etAccountPassword", "pw123456");
            click(l, "btAccountLogin");
            waitFor(() -> !KyzhSpDatas.TOKEN.isEmpty());
        }
        ctl = Robolectric.buildActivity(KyzhUserCenterActivity.class).setup();
        uc = ctl.get();
        waitFor(() -> name.equals(row("ifv1", 1)));
    }

    private void reload() {
        ((InfoView) view(uc, "ifv1")).setInfo("");
        ctl.pause().resume();
        waitFor(() -> name.equals(row("ifv1", 1)));
    }

    private void submitCode(Activity a, String field, String value) {
        if (field != null) type(a, field, value);
        click(a, "tvGetCode");
        waitFor(() -> !view(a, "tvGetCode").isEnabled());
        type(a, "etCode", PlatformServer.lastCode);
        click(a, "btSubmit");
        waitFor(a::isFinishing);
    }

    private Activity action(String id) {
        ((ViewGroup) view(uc, id)).getChildAt(2).performClick();
        idle();
        return next(uc);
    }

    private ListView list(int nav, int count) {
        ((GridView) view(uc, "gvBall")).performItemClick(null, nav, nav);
        ListView lv = view(next(uc), "lvList");
        waitFor(() -> lv.getAdapter().getCount() == count);
        return lv;
    }

    private String row(String id, int child) {
        return text(((ViewGroup) view(uc, id)).getChildAt(child));
    }

    private boolean windowBall() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v instanceof obnerel.core.floatview.FloatView) return true;
        }
        return false;
    }

    private static View item(AdapterView<?> av, int pos, String id) {
        return av.getAdapter().getView(pos, null, av).findViewById(CPResourceUtil.getId(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String phone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }
}
