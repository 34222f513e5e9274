/*
 * No-argument callback, used here for dialog confirmation, ball clicks and finished requests.
 */
package obnerel.core.listener;

public interface EmptyListener {
    void notice();
}
