/*
 * One coupon from the coupon list; KyzhCouponActivity treats a state of 1 as already claimed.
 */
package obnerel.core.beans;

public class Coupon {
    public String id;
    public String name;
    public String money;
    public String condition;
    public int state;
}
