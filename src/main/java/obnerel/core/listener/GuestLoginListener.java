/*
 * Callback for a guest login attempt: success carries no data, and failure carries a message.
 */
package obnerel.core.listener;

public interface GuestLoginListener {
    void success();

    void error(String msg);
}
