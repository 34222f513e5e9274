/*
 * Drives KyzhLib.init and the heartbeat directly. The first test edits the package's manifest
 * metaData to a different appid so PlatformServer reports a due update, restores it in finally,
 * and then checks that a normal init shows no further dialog. The second test calls
 * CrontabManager's private heart method by reflection instead of waiting for the timer.
 */
package obnerel.core.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.lang.reflect.Method;

import obnerel.HTSession;
import obnerel.core.SdkTestBase;
import obnerel.core.http.request.KyzhBaseUrl;
import obnerel.core.utils.SPUtils;
import org.junit.Test;

public class KyzhLibTest extends SdkTestBase {

    /** First run shows the pact dialog, agreeing is remembered; a due update shows the download dialog. */
    @Test
    public void firstRunPactThenUpdateDialogOpensLink() throws Exception {
        SPUtils sp = new SPUtils(game);
        sp.remove(SPUtils.KYZH_FIRSTSHOW);
        // The live metaData Bundle of the shadowed package info, which init reads.
        Bundle md = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        // Copy taken before the edit and put back in finally, so later tests see the original
        // entries.
        Bundle saved = new Bundle(md);
        md.putString("KYZH_APPID", "1003");
        try {
            KyzhLib.init(game);
            final Dialog pact = dialog();
            assertEquals("用户协议与隐私政策", text(pact, "tv1"));
            assertTrue(text(pact, "tvContent").contains("《隐私政策》"));
            // tv3 is the agree button; agreeing stores the first-show flag and dismisses the
            // dialog.
            click(pact, "tv3");
            assertTrue(sp.getBoolean(SPUtils.KYZH_FIRSTSHOW, false));
            assertFalse(pact.isShowing());
            // The update dialog appears only after the update check answers, so the wait is for
            // any dialog other than pact.
            waitFor(() -> dialog() != pact);
            Dialog up = dialog();
            assertEquals("检测到有新版本", text(up, "tv1"));
            assertEquals("去下载", text(up, "tv3"));
            assertEquals("1003", lastRequest("game_isupdate").get("appid"));
            assertEquals("1", HTSession.initData.login_status);
            click(up, "tv3");
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://127.0.0.1:18601/static/game.apk", intent.getDataString());
            assertEquals(KyzhBaseUrl.loadsrc, intent.getDataString());
        } finally {
            md.putAll(saved);
        }
        Dialog last = dialog();
        HTSession.initData = new HTSession.InitData();
        KyzhLib.init(game);
        waitFor(() -> !HTSession.initData.login_status.isEmpty());
        // With the metaData restored, init opens no new dialog, so the latest one is still the old
        // one.
        assertSame(last, dialog());
    }

    /** A login starts the heartbeat timer; its request reaches the stand-in with appid and token. */
    @Test
    public void loginStartsHeartbeatWithAppidAndToken() throws Exception {
        // Clears any timer left by an earlier test so the non-null check proves this login started
        // one.
        CrontabManager.getInstance().cancel();
        loginVerified("");
        assertNotNull(CrontabManager.getInstance().timer);
        Method heart = CrontabManager.class.getDeclaredMethod("heart");
        heart.setAccessible(true);
        heart.invoke(CrontabManager.getInstance());
        // Earlier heartbeats may carry an older token, so the wait is for one with the current
        // token.
        waitFor(() -> lastRequest("heartbeat") != null && token.equals(lastRequest("heartbeat").get("token")));
        assertEquals("1001", lastRequest("heartbeat").get("appid"));
        // Stops the timer so it cannot fire into later tests.
        CrontabManager.getInstance().cancel();
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }
}
