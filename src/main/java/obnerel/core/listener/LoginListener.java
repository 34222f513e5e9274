/*
 * Callback that passes a boxed login status, which can therefore be null.
 */
package obnerel.core.listener;

public interface LoginListener {
    void login(Boolean status);
}
