/*
 * Calls UserRequest's network methods after a verified login and checks both what reaches
 * PlatformServer, through lastRequest, and what each listener hands back. The listeners write into
 * the result field, which waitFor polls; result is cleared before each call so an old answer
 * cannot end the wait.
 */
package obnerel.core.http.request;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Map;

import obnerel.core.SdkTestBase;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.beans.PayHistory;
import obnerel.core.listener.BallListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.NoticeListener;
import obnerel.core.listener.PayHistoryListener;
import obnerel.core.listener.UserInfoListener;
import obnerel.core.utils.RequestUtils;
import org.junit.Test;

public class UserRequestTest extends SdkTestBase {
    /**
     * volatile so a listener's write from any thread is seen by the polling loop.
     */
    private volatile String result;

    /** A full role reaches the stand-in and succeeds; each required empty field is refused with its message. */
    @Test
    public void pushRoleInfoSendsRoleAndRefusesEmptyFields() {
        loginVerified("");
        // Order matches pushRoleInfo's parameters: uid, role name, role id, level, power, server
        // id, server name.
        String[] role = {uid, "剑客", "c7", "12", "3400", "s2", "二区"};
        pushRole(role);
        waitFor(() -> result != null);
        assertEquals("success", result);
        Map<String, String> r = lastRequest("role");
        assertEquals(token, r.get("token"));
        assertEquals("1001|剑客|c7|12|3400|s2|二区", String.join("|", r.get("appid"), r.get("role_name"), r.get("charid"),
                r.get("level"), r.get("power"), r.get("serverid"), r.get("servername")));
        // The sign is an MD5 over uid, role id, level and power followed by a fixed key; for this
        // role that is uid + "c7" + "12" + "3400" + the key.
        assertEquals(RequestUtils.md5(uid + "c7123400obnerel-login-key"), r.get("sign"));
        // null at index 4 marks power, whose empty value is not tested.
        String[] msgs = {"uid不能为空", "角色名不能为空", "角色Id不能为空", "等级不能为空", null, "区服ID不能为空", "区服名不能为空"};
        for (int i = 0; i < role.length; i++) {
            if (msgs[i] == null) continue;
            String[] bad = role.clone();
            bad[i] = "";
            pushRole(bad);
            // Asserted without waiting, so the test expects each refusal to reach the listener
            // before pushRoleInfo returns.
            assertEquals(msgs[i], result);
        }
    }

    /** getUserInfo hands on the logged-in uid; with a stale token the stand-in's message. */
    @Test
    public void getUserInfoGivesUidOrTheStandInsError() {
        loginVerified("");
        // Cleared so the next assertion proves getUserInfo stores the uid.
        KyzhSpDatas.UID = "";
        UserInfoListener l = new UserInfoListener() {
            @Override
            public void success(String u) {
                result = "uid " + u;
            }

            @Override
            public void error(String msg) {
                result = msg;
            }
        };
        UserRequest.getUserInfo(l);
        waitFor(() -> result != null);
        assertEquals("uid " + uid, result);
        assertEquals(uid, KyzhSpDatas.UID);
        result = null;
        // A token the server does not know yields its expired-login message.
        KyzhSpDatas.TOKEN = "stale";
        UserRequest.getUserInfo(l);
        waitFor(() -> result != null);
        assertEquals("登录已失效,请重新登录", result);
    }

    /** noticeID, getPayHistory and getBallContent reach the stand-in and hand its reply on. */
    @Test
    public void noticePayHistoryAndBallHandOnReplies() {
        String name = loginVerified("");
        NoticeListener n = new NoticeListener() {
            @Override
            public void success() {
                result = "success";
            }

            @Override
            public void error(String msg) {
                result = msg;
            }
        };
        UserRequest.noticeID(game, n);
        waitFor(() -> result != null);
        assertEquals("success", result);
        assertEquals(uid, lastRequest("checkwhuid").get("uid"));
        result = null;
        // Changing KyzhSpDatas.UID changes what noticeID sends, and "1" draws the server's
        // account-error reply.
        KyzhSpDatas.UID = "1";
        UserRequest.noticeID(game, n);
        waitFor(() -> result != null);
        assertEquals("账号异常", result);
        final ArrayList<PayHistory.Pay> pays = new ArrayList<>();
        UserRequest.getPayHistory(game, 1, new PayHistoryListener() {
            @Override
            public void payHistory(String num, String money, int p, int max_p, ArrayList<PayHistory.Pay> list) {
                // Encoded as count/page/max page, so "3/1/1" means three orders on page 1 of 1.
                result = num + "/" + p + "/" + max_p;
                pays.addAll(list);
            }
        });
        // Waits on the list, not on result, because result still holds the earlier noticeID
        // message.
        waitFor(() -> !pays.isEmpty());
        assertEquals("3/1/1", result);
        assertEquals("KY" + uid + "100", pays.get(0).order_id);
        final BallInfo[] ball = new BallInfo[1];
        UserRequest.getBallContent(game, new BallListener() {
            @Override
            public void ball(BallInfo info) {
                ball[0] = info;
            }

            // Only the one-argument callback is awaited; this overload records nothing.
            @Override
            public void ball(BallInfo info, Boolean isLogin) {
            }
        });
        waitFor(() -> ball[0] != null);
        assertEquals(name, ball[0].user.user_name);
        assertEquals("礼包", ball[0].nav.get(0).title);
    }

    private void pushRole(String[] r) {
        result = null;
        UserRequest.pushRoleInfo(r[0], r[1], r[2], r[3], r[4], r[5], r[6], new GuestLoginListener() {
            @Override
            public void success() {
                result = "success";
            }

            @Override
            public void error(String msg) {
                result = msg;
            }
        });
    }
}
