/*
 * Callback that receives a single news item from the detail call.
 */
package obnerel.core.listener;

import obnerel.core.beans.NewsListItem;

public interface NewListener {
    void getNew(NewsListItem.News news);
}
