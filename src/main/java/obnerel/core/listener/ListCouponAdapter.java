/*
 * Receives the coupon list; KyzhCouponActivity refills its adapter from it and allows the list to
 * be null.
 */
package obnerel.core.listener;

import obnerel.core.beans.Coupon;

import java.util.ArrayList;

public interface ListCouponAdapter {
    void getCouponList(ArrayList<Coupon> list);
}
