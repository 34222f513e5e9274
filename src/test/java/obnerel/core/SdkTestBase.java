/*
 * Base for the Robolectric tests. Before each test it starts PlatformServer on port 18601, clears
 * the SDK's static session state, builds a plain Activity as the game and runs KyzhLib.init until
 * init data arrives. Helpers then drive the SDK as a player would: openLogin registers an
 * AccountListener whose callbacks fill token, uid and error, and next builds the screen just
 * started. view, type and click find widgets by resource name and idle the main looper. waitFor
 * lets server replies reach the looper, and lastRequest reads what the server recorded.
 */
package obnerel.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import obnerel.HTSession;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.SPUtils;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;

/**
 * Plays the game: a plain Activity that inits the SDK against the in-process stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Filled by the AccountListener from openLogin; tests set token to null before a login so a
     * wait on it sees only the new result.
     */
    protected Activity game;
    protected String token;
    protected String uid;
    protected String error;

    @Before
    public void startGame() throws Exception {
        PlatformServer.start(18601);
        // Static fields outlive a test, so the previous test's token, uid and verify flags are
        // cleared before init reads them.
        KyzhSpDatas.TOKEN = KyzhSpDatas.PRE_TOKEN = KyzhSpDatas.UID = "";
        KyzhSpDatas.IDCARD_VERIFY = KyzhSpDatas.showVerify = false;
        KyzhLib.logofflistener = null;
        HTSession.initData = new HTSession.InitData();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init; KyzhLibTest removes this flag to get the first-run pact dialog.
        new SPUtils(game).putBoolean(SPUtils.KYZH_FIRSTSHOW, true);
        KyzhLib.init(game);
        // Init finishes asynchronously; the wait ends once login_status has been filled in, or
        // fails at the waitFor limit.
        waitFor(() -> !HTSession.initData.login_status.isEmpty());
    }

    /** Registers a fresh account on the stand-in and returns its name; the password is "pw123456". */
    protected String newAccount(String mobile, boolean verified) {
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        PlatformServer.register(name, "pw123456", mobile, verified);
        return name;
    }

    /** Calls KyzhLib.login as the game does and opens the login screen it started. */
    protected Activity openLogin() {
        KyzhLib.login(game, new AccountListener() {
            @Override
            public void success(String t, String u) {
                token = t;
                uid = u;
            }

            @Override
            public void error(String msg) {
                error = msg;
            }
        });
        // Consumes the intent that login started, so a later call to next sees only activities
        // started after it.
        return next(game);
    }

    /** Builds the Activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // Robolectric removes the intent from its queue; if nothing was started it is null and the
        // next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a fresh verified account in through the login screen. */
    protected String loginVerified(String mobile) {
        String name = newAccount(mobile, true);
        token = null;
        Activity login = openLogin();
        ((android.widget.CheckBox) view(login, "cblogin")).setChecked(true);
        type(login, "etAccount", name);
        type(login, "etAccountPassword", "pw123456");
        click(login, "btAccountLogin");
        // newAccount(mobile, true) makes the account verified, so no verify dialog holds the login
        // back and the listener's success sets token.
        waitFor(() -> token != null);
        return name;
    }

    protected static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(CPResourceUtil.getId(id));
    }

    protected static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(CPResourceUtil.getId(id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        // Idling after the click runs posted work such as toasts and dialogs before the caller
        // asserts.
        idle();
    }

    protected static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the stand-in answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of idle plus a 25 ms sleep, so roughly five seconds of wall time; the
        // condition is checked before each round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** The last request the stand-in received for the given ac. */
    protected static Map<String, String> lastRequest(String ac) {
        // Holds the list's monitor while scanning from the newest entry backwards; returns null
        // when no request with that ac was recorded.
        synchronized (PlatformServer.received) {
            for (int i = PlatformServer.received.size() - 1; i >= 0; i--) {
                if (ac.equals(PlatformServer.received.get(i).get("ac"))) return PlatformServer.received.get(i);
            }
        }
        return null;
    }
}
