/*
 * Exercises the login screen opened by KyzhLib.login against PlatformServer: account, phone,
 * registration, box-app, quick and trial logins, saved accounts, agreement boxes, real-name
 * verification, closing and password reset. Accounts are registered directly on the server with
 * random names and numbers, and the screen is filled through SdkTestBase's view helpers. Outcomes
 * are read from toasts, the latest dialog, the listener's token and uid, SharedPreferences and the
 * requests the server recorded. Static KyzhSpDatas switches a test changes are restored in
 * finally.
 */
package obnerel.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import obnerel.HTSession;
import obnerel.core.SdkTestBase;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.ui.usercenter.password.KyzhChangePasswordActivity;
import obnerel.core.utils.SPUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;

public class KyzhLoginActivityTest extends SdkTestBase {
    private static final Random RND = new Random();

    /**
     * Nine zero-padded random digits, e.g. 42 gives "000000042"; prefixed with "13" this makes an
     * 11-digit phone number.
     */
    private static String digits() {
        return String.format("%09d", RND.nextInt(1000000000));
    }

    private static void tick(Activity a, String id) {
        ((CheckBox) view(a, id)).setChecked(true);
    }

    private static String text(Object v) {
        return ((TextView) v).getText().toString();
    }

    private static void type(Dialog d, String id, String s) {
        ((TextView) view(d, id)).setText(s);
    }

    /**
     * Ticks only cblogin; as agreements shows, one tick ticks the other boxes, so register and
     * phone buttons pass the agreement check too.
     */
    private static void login(Activity a, String name, String pw) {
        tick(a, "cblogin");
        type(a, "etAccount", name);
        type(a, "etAccountPassword", pw);
        click(a, "btAccountLogin");
    }

    /**
     * Saved accounts come back as one preference string, so the contains checks are substring
     * checks.
     */
    private static String saved(Activity a) {
        return new SPUtils(a).getString(SPUtils.KYZH_MEMBER, "");
    }

    private static Dialog dialogWith(String id) {
        // The latest dialog can be replaced asynchronously, so the wait is for one that is showing
        // and holds the wanted view.
        waitFor(() -> dialog() != null && dialog().isShowing() && view(dialog(), id) != null);
        return dialog();
    }

    /** A registered account logs in, the game gets the stand-in's token and uid, the account is saved; a wrong password drops it. */
    @Test
    public void accountLogin() {
        String name = "t" + digits();
        String u = PlatformServer.register(name, "pw123456", "", true);
        Activity a = openLogin();
        login(a, name, "pw123456");
        waitFor(() -> token != null);
        assertEquals(u, uid);
        // The server's token is 32 lowercase hex characters.
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertTrue(saved(a).contains(name));
        assertTrue(a.isFinishing());
        Activity b = openLogin();
        login(b, name, "wrong");
        // The failure arrives as a toast; the account is then dropped from the saved list and the
        // screen stays open.
        waitFor(() -> "登录失败".equals(toast()));
        assertFalse(saved(b).contains(name));
        assertFalse(b.isFinishing());
    }

    /** Refused input: empty field, different passwords, phone login without code or session, code without phone. */
    @Test
    public void refusedInput() {
        Activity a = openLogin();
        // Snapshot of the recorded requests; every refusal below happens before any request, so
        // the count is the same at the end.
        int n = PlatformServer.received.size();
        login(a, "someone", "");
        assertEquals("请检查是否有未填写的项", toast());
        // The register box was ticked along with cblogin, so this reaches the password comparison.
        type(a, "etRegister", "r" + digits());
        type(a, "etRegisterPassword", "pw1");
        type(a, "etRegisterPassword2", "pw2");
        click(a, "btAccountRegister");
        assertEquals("两次输入密码不一致", toast());
        // The get-code button refuses an empty phone.
        click(a, "tvGetCode");
        assertEquals("手机号不能为空", toast());
        type(a, "etPhone", "13" + digits());
        click(a, "btPhoneLogin");
        assertEquals("验证码不能为空", toast());
        // A code typed without having asked for one is still refused.
        type(a, "etPhoneCode", "123456");
        click(a, "btPhoneLogin");
        assertEquals("请获取验证码", toast());
        assertEquals(n, PlatformServer.received.size());
        assertFalse(a.isFinishing());
    }

    /** Registration creates the account on the stand-in and logs it in (unverified, so the verify dialog follows). */
    @Test
    public void register() {
        Activity a = openLogin();
        click(a, "btRegister");
        // btRegister switches the screen to the registration panel.
        assertEquals(View.VISIBLE, view(a, "rev_regist").getVisibility());
        String name = "r" + digits();
        tick(a, "cbregister");
        type(a, "etRegister", name);
        type(a, "etRegisterPassword", "pw654321");
        type(a, "etRegisterPassword2", "pw654321");
        click(a, "btAccountRegister");
        // The account is unverified, so a successful registration is followed by the verify
        // dialog; KyzhSpDatas is checked instead of the listener's token.
        dialogWith("btSubmit");
        assertEquals("登录成功", toast());
        assertEquals(name, lastRequest("reg").get("user_name"));
        assertTrue(KyzhSpDatas.TOKEN.matches("[0-9a-f]{32}"));
        assertFalse(KyzhSpDatas.UID.isEmpty());
    }

    /** Get code sends the SMS and counts down; a wrong code shows the stand-in's message, the right one logs in. */
    @Test
    public void phoneLogin() {
        String phone = "13" + digits();
        String u = PlatformServer.register("t" + digits(), "pw123456", phone, true);
        Activity a = openLogin();
        click(a, "tvPhoneLogin");
        assertEquals(View.VISIBLE, view(a, "rev_phone").getVisibility());
        tick(a, "cbphone");
        type(a, "etPhone", phone);
        TextView get = view(a, "tvGetCode");
        click(a, "tvGetCode");
        // The button is disabled while counting down.
        waitFor(() -> !get.isEnabled());
        // The label counts seconds, starting at six at most.
        assertTrue(text(get).matches("[1-6]s"));
        assertEquals(phone, lastRequest("sendsms").get("phone"));
        // Type "1" is the login SMS; forgottenPassword sees "2" for a reset.
        assertEquals("1", lastRequest("sendsms").get("type"));
        // Seven seconds outlasts the countdown, so the button gets its label back and is
        // re-enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("获取验证码", text(get));
        assertTrue(get.isEnabled());
        type(a, "etPhoneCode", "x");
        click(a, "btPhoneLogin");
        waitFor(() -> "验证码错误".equals(toast()));
        // PlatformServer keeps the last code it issued.
        type(a, "etPhoneCode", PlatformServer.lastCode);
        click(a, "btPhoneLogin");
        waitFor(() -> token != null);
        assertEquals(u, uid);
    }

    /** With showGuoji on, the code lists the stand-in's codes; the picked one is shown and goes with the SMS request. */
    @Test
    public void countryCode() {
        // Static switch, reset in finally so other tests see the code list off.
        KyzhSpDatas.showGuoji = true;
        try {
            Activity a = openLogin();
            click(a, "tvPhoneLogin");
            click(a, "tvCountryNum");
            // The list opens only after the codes arrive from the server.
            waitFor(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getListView() != null);
            ShadowAlertDialog d = shadowOf((AlertDialog) dialog());
            assertEquals("请选择区号", d.getTitle().toString());
            // Five codes, item 1 showing +852, then spaces and a region name.
            assertEquals(5, d.getItems().length);
            assertTrue(d.getItems()[1].toString().matches("\\+852 +中国香港"));
            d.clickOnItem(1);
            assertEquals("+852", text(view(a, "tvCountryNum")));
            String phone = "13" + digits();
            type(a, "etPhone", phone);
            click(a, "tvGetCode");
            waitFor(() -> lastRequest("sendsms") != null && phone.equals(lastRequest("sendsms").get("phone")));
            // The picked code travels as area, separate from phone.
            assertEquals("+852", lastRequest("sendsms").get("area"));
        } finally {
            KyzhSpDatas.showGuoji = false;
        }
    }

    /** Box app missing: the download dialog; installed: its result 100 with a uid logs in through AppLogin. */
    @Test
    public void boxApp() throws Exception {
        KyzhSpDatas.PACKAGE_NAME = "com.kyzh.box";
        try {
            Activity a = openLogin();
            assertEquals(View.VISIBLE, view(a, "linAppLogin").getVisibility());
            tick(a, "cblogin");
            click(a, "linAppLogin");
            // Without the box app installed, a dialog asks to install or update it.
            assertEquals("请安装游戏盒子App或者将App更新到最新版", text(view(dialog(), "tvContent")));
            ComponentName cn = new ComponentName("com.kyzh.box", "com.kyzh.core.activities.AuthActivity");
            ShadowPackageManager pm = shadowOf(a.getPackageManager());
            // Registers the AuthActivity with a MAIN filter in the shadow package manager, so the
            // second click finds the app and starts it for a result.
            pm.addActivityIfNotPresent(cn);
            pm.addIntentFilterForActivity(cn, new IntentFilter(Intent.ACTION_MAIN));
            click(a, "linAppLogin");
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(cn, r.intent.getComponent());
            String u = PlatformServer.register("b" + digits(), "pw123456", "", true);
            // Result code 100 with a uid extra is what leads to the AppLogin request.
            shadowOf(a).receiveResult(r.intent, 100, new Intent().putExtra("uid", u));
            waitFor(() -> token != null);
            assertEquals(u, uid);
            assertEquals("登录成功", toast());
            assertEquals(u, lastRequest("AppLogin").get("uid"));
            assertTrue(a.isFinishing());
        } finally {
            // Reset so later tests do not show the box-app entry.
            KyzhSpDatas.PACKAGE_NAME = "";
        }
    }

    /** After a login a new screen offers quick login with the account's name, without a password; refused with login_status "2". */
    @Test
    public void quickLogin() throws Exception {
        String name = loginVerified("");
        String t = token;
        token = null;
        openLogin();
        // Opening login after an earlier login shows a quick-login dialog whose tv2 holds the
        // account name.
        Dialog d = dialogWith("tv2");
        assertEquals(name, text(view(d, "tv2")));
        Map<String, String> last = lastRequest("login");
        click(d, "btLogin");
        assertEquals(t, token);
        // Quick login reuses the stored token: no new login request is recorded, so the latest one
        // is the very same map.
        assertSame(last, lastRequest("login"));
        Activity a = openLogin();
        d = dialogWith("tv2");
        KyzhSpDatas.APP_ID = "1002";
        try {
            // checkUpdate is private; calling it with APP_ID 1002 makes the server answer
            // login_status "2" while the quick dialog stays open.
            Method m = KyzhLib.class.getDeclaredMethod("checkUpdate", Activity.class);
            m.setAccessible(true);
            m.invoke(null, game);
            waitFor(() -> "2".equals(HTSession.initData.login_status));
        } finally {
            // Restored so later requests carry appid 1001 again.
            KyzhSpDatas.APP_ID = "1001";
        }
        click(d, "btLogin");
        // With login_status "2" the tap is refused and the screen closes.
        assertEquals("游戏禁止登录，请联系客服", toast());
        assertTrue(a.isFinishing());
    }

    /** The hidden trial view shows the stand-in's trial name and password; its button logs in. */
    @Test
    public void trialAccount() {
        Activity a = openLogin();
        // The trial entry is GONE, but performClick still fires its listener.
        assertEquals(View.GONE, view(a, "tvGuest").getVisibility());
        click(a, "tvGuest");
        Dialog d = dialogWith("tvUserName");
        String name = text(view(d, "tvUserName"));
        // Trial names are "sw" plus six digits; passwords are eight lowercase letters or digits.
        assertTrue(name.matches("sw\\d{6}"));
        assertTrue(text(view(d, "tvPassword")).matches("[0-9a-z]{8}"));
        click(d, "btLogin");
        assertEquals(name, KyzhSpDatas.GUEST_USERNAME);
        assertTrue(KyzhSpDatas.TOKEN.matches("[0-9a-f]{32}"));
        assertFalse(d.isShowing());
        // Trial accounts are unverified, so the verify dialog follows.
        dialogWith("btSubmit");
    }

    /** The arrow lists the saved accounts; picking one fills the account; no password is saved or refilled. */
    @Test
    public void savedList() throws Exception {
        String name = loginVerified("");
        Activity a = openLogin();
        // Clicking ivAccountDelete opens the saved-account popup.
        click(a, "ivAccountDelete");
        // mListPop is private, so it is read by reflection.
        Field f = KyzhLoginActivity.class.getDeclaredField("mListPop");
        f.setAccessible(true);
        ListPopupWindow pop = (ListPopupWindow) f.get(a);
        assertTrue(pop.isShowing());
        assertEquals(name, pop.getListView().getAdapter().getItem(0));
        pop.performItemClick(0);
        assertEquals(name, text(view(a, "etAccount")));
        assertEquals("", text(view(a, "etAccountPassword")));
        // Only the account name is saved; the password field stays empty after a pick.
        assertFalse(saved(a).contains("pw123456"));
    }

    /** Each link opens BrowserActivity with its title and URL; unticked boxes refuse; one tick ticks all, remembered. */
    @Test
    public void agreements() {
        Activity a = openLogin();
        TextView tv = view(a, "tv11");
        // Three clickable spans in tv11, one per agreement, in the order of titles.
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策", "儿童隐私保护"};
        for (int i = 0; i < 3; i++) {
            spans[i].onClick(tv);
            Activity b = next(a);
            assertEquals(titles[i], text(((ViewGroup) view(b, "titleView")).getChildAt(1)));
            // Agreement i+1 loads BASEURL with id i+1, e.g. id=2 for the second title.
            assertEquals(KyzhSpDatas.BASEURL + "?ct=zhanwu&ac=agreement&id=" + (i + 1), shadowOf((WebView) view(b, "webview")).getLastLoadedUrl());
        }
        for (String bt : new String[]{"btAccountLogin", "btAccountRegister", "btPhoneLogin"}) {
            // Cleared so each check sees the toast from its own click.
            ShadowToast.reset();
            click(a, bt);
            assertEquals("请先勾选协议", toast());
        }
        tick(a, "cbregister");
        assertTrue(((CheckBox) view(a, "cblogin")).isChecked() && ((CheckBox) view(a, "cbphone")).isChecked());
        // A fresh screen starts with all three boxes ticked, so the tick is remembered.
        Activity b = openLogin();
        for (String cb : new String[]{"cblogin", "cbregister", "cbphone"}) {
            assertTrue(((CheckBox) view(b, cb)).isChecked());
        }
    }

    /** An unverified login gets the verify dialog; empty name and a short number are refused, 18 characters verify. */
    @Test
    public void verifyDialog() {
        String name = "t" + digits();
        String u = PlatformServer.register(name, "pw123456", "", false);
        Activity a = openLogin();
        login(a, name, "pw123456");
        Dialog d = dialogWith("btSubmit");
        // The login stays with the dialog and reaches the game only after verification.
        assertNull(token);
        click(d, "btSubmit");
        assertEquals("姓名不能为空", toast());
        type(d, "etName", "张三");
        // Fourteen characters are refused; 18 with a trailing X are accepted.
        type(d, "etNum", "11010119900307");
        click(d, "btSubmit");
        assertEquals("身份证号格式不对", toast());
        type(d, "etNum", "11010119900307123X");
        click(d, "btSubmit");
        waitFor(() -> token != null);
        assertEquals(u, uid);
        assertEquals("实名认证成功", toast());
        // The number goes to the server as idcard in an Idcard request.
        assertEquals("11010119900307123X", lastRequest("Idcard").get("idcard"));
        assertTrue(a.isFinishing());
    }

    /** Closing the screen reports 登录失败 to the game. */
    @Test
    public void close() {
        Activity a = openLogin();
        click(a, "ivClose");
        // Closing reports the failure message through the game's error callback.
        assertEquals("登录失败", error);
        assertTrue(a.isFinishing());
    }

    /** A code to the bound phone sets a new password, which then logs in while the old one is refused. */
    @Test
    public void forgottenPassword() {
        String phone = "13" + digits();
        String name = "t" + digits();
        PlatformServer.register(name, "pw123456", phone, true);
        Activity a = openLogin();
        click(a, "tvForget");
        // tvForget opens KyzhChangePasswordActivity.
        Activity c = next(a);
        assertTrue(c instanceof KyzhChangePasswordActivity);
        type(c, "etPhone", phone);
        click(c, "tvGetCode");
        waitFor(() -> !view(c, "tvGetCode").isEnabled());
        assertEquals(phone, lastRequest("sendsms").get("phone"));
        // Type "2" is the password-reset SMS.
        assertEquals("2", lastRequest("sendsms").get("type"));
        type(c, "etCode", PlatformServer.lastCode);
        type(c, "etPassword", "newpw789");
        click(c, "btSubmit");
        // The reset screen finishes on success.
        waitFor(c::isFinishing);
        assertEquals("密码修改成功", toast());
        // The login screen a is still open, so the old and the new password are both tried on it.
        login(a, name, "pw123456");
        waitFor(() -> "登录失败".equals(toast()));
        login(a, name, "newpw789");
        waitFor(() -> token != null);
    }
}
