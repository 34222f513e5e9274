/*
 * Callback that receives a parsed gift list as its only argument.
 */
package obnerel.core.listener;

import obnerel.core.beans.Gift;

import java.util.ArrayList;

public interface GiftListAdapter {
    void getListGift(ArrayList<Gift> list);
}
