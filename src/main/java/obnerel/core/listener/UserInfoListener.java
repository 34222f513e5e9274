/*
 * Callback that gives a uid string on success or an error message on failure.
 */
package obnerel.core.listener;

public interface UserInfoListener {
    void success(String uid);

    void error(String msg);
}
