/*
 * Callback that receives one news list reply unpacked into its counters and items.
 */
package obnerel.core.listener;

import obnerel.core.beans.NewsListItem;

import java.util.ArrayList;

public interface NewsListener {
    void listener(int p, int max_p, ArrayList<NewsListItem.News> list);
}
