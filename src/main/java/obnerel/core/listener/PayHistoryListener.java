/*
 * Callback that receives a payment history reply unpacked into its totals, counters and entry
 * list.
 */
package obnerel.core.listener;

import obnerel.core.beans.PayHistory;

import java.util.ArrayList;

public interface PayHistoryListener {
    void payHistory(String num, String money, int p, int max_p, ArrayList<PayHistory.Pay> list);
}
