/*
 * Drives the SDK's login flow from a host Activity inside a Robolectric test and prints what the
 * host's AccountListener receives. play initialises the library, moves past a first-run dialog if
 * one shows, calls login, then builds the login Activity from the Intent the host started and
 * fills its fields by resource name. After each click, waitForReply idles the main looper until a
 * listener callback sets result or the latest dialog closes. If no reply came and no verification
 * dialog is up, the same credentials go through the register form; a verification dialog, when
 * shown, is filled and submitted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.ui.login.KyzhLoginActivity;
import obnerel.core.utils.CPResourceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example: plays the game's part under Robolectric against the stand-in server (see README).
 * A plain Activity calls KyzhLib.init and KyzhLib.login; the account and password given with
 * -Dexample.account / -Dexample.password are typed into the login screen (registered first if the
 * login is refused), and what the game's listener gets is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Written only by the listener callbacks and null until one of them runs, which is how
     * waitForReply and play tell that a reply arrived.
     */
    private String result;

    @Test
    public void play() {
        String account = System.getProperty("example.account", "player1");
        String password = System.getProperty("example.password", "secret123");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        KyzhLib.init(game);
        Dialog pact = ShadowDialog.getLatestDialog();
        // On first run init shows a dialog instead of checking for updates at once; clicking tv3
        // on it, when it is showing, is the step taken here to get past it.
        if (pact != null && pact.isShowing()) pact.findViewById(CPResourceUtil.getId("tv3")).performClick();
        KyzhLib.login(game, new AccountListener() {
            @Override
            public void success(String token, String uid) {
                result = "game got token=" + token + " uid=" + uid;
            }

            @Override
            public void error(String msg) {
                result = "game got error: " + msg;
            }
        });
        // login only starts KyzhLoginActivity through an Intent, which Robolectric records but
        // does not launch, so the Activity is built here from that recorded Intent.
        KyzhLoginActivity login = Robolectric.buildActivity(KyzhLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();

        ((CheckBox) find(login, "cblogin")).setChecked(true);
        ((TextView) find(login, "etAccount")).setText(account);
        ((TextView) find(login, "etAccountPassword")).setText(password);
        find(login, "btAccountLogin").performClick();
        waitForReply();
        // No listener reply and no verification dialog means the login did not succeed, so the
        // same account and password are tried through the register form.
        if (result == null && !verifyShowing()) {
            System.out.println("login refused, registering " + account);
            find(login, "btRegister").performClick();
            ((TextView) find(login, "etRegister")).setText(account);
            ((TextView) find(login, "etRegisterPassword")).setText(password);
            ((TextView) find(login, "etRegisterPassword2")).setText(password);
            find(login, "btAccountRegister").performClick();
            waitForReply();
        }
        // The verification dialog can follow either the login or the registration attempt.
        if (verifyShowing()) {
            System.out.println("ID verification asked, sending a sample identity");
            Dialog verify = ShadowDialog.getLatestDialog();
            ((TextView) verify.findViewById(CPResourceUtil.getId("etName"))).setText("张三");
            ((TextView) verify.findViewById(CPResourceUtil.getId("etNum"))).setText("110101199003070000");
            verify.findViewById(CPResourceUtil.getId("btSubmit")).performClick();
            waitForReply();
        }
        System.out.println(result == null ? "game got nothing" : result);
    }

    /**
     * Looks views up by resource name; an unknown name makes findViewById return null, and the
     * calls made on the result in play then throw.
     */
    private static android.view.View find(Activity activity, String id) {
        return activity.findViewById(CPResourceUtil.getId(id));
    }

    private static boolean verifyShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when the latest dialog is showing and contains btSubmit, which tells the
        // verification dialog apart from a loading dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(CPResourceUtil.getId("btSubmit")) != null;
    }

    /** Idles the main looper while the dialog the last click opened shows (at most 10 s). */
    private void waitForReply() {
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Each round idles the main looper so that callbacks NetCon posts there can run, then
        // sleeps 100 ms; 100 rounds give the 10 s limit. If no dialog is showing when this is
        // called, the loop never runs.
        for (int i = 0; i < 100 && result == null && waiting != null && waiting.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and leaves result unset.
                return;
            }
        }
    }
}
