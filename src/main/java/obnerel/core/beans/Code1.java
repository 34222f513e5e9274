/*
 * Reply envelope for the notice call, which reports its status in state instead of code.
 */
package obnerel.core.beans;

public class Code1 {
    public int state;
    public String message;
}
