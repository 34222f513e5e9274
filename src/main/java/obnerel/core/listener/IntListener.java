/*
 * Callback that passes one integer choice through whichCheck.
 */
package obnerel.core.listener;

public interface IntListener {
    void whichCheck(int which);
}
