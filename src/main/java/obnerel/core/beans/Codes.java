/*
 * Reply envelope whose data is a list; it is used for the gift, coupon and country-code lists.
 */
package obnerel.core.beans;

import java.util.ArrayList;

public class Codes<T> {
    public int code;
    public String message;
    public ArrayList<T> data;
}
