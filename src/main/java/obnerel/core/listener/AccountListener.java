/*
 * Callback for the final login result: a token and uid on success, or a message on failure.
 */
package obnerel.core.listener;

public interface AccountListener {
    void success(String token, String uid);

    void error(String msg);
}
