/*
 * Success-or-message callback; KyzhLib holds one as logofflistener.
 */
package obnerel.core.listener;

public interface NoticeListener {
    void success();

    void error(String msg);
}
