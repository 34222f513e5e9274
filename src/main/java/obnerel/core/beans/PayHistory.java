/*
 * A payment history reply with totals, its p and max_p counters and the entries, which
 * PayHistoryListener receives field by field.
 */
package obnerel.core.beans;

import java.util.ArrayList;

public class PayHistory {
    public String num;
    public String money;
    public int p;
    public int max_p;
    public ArrayList<Pay> list;

    public static class Pay {
        public String order_id;
        public String money;
        public String time;
    }
}
