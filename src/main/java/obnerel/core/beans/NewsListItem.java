/*
 * A news list reply holding its p and max_p counters and the items, which NewsListener receives
 * unpacked.
 */
package obnerel.core.beans;

import java.util.ArrayList;

public class NewsListItem {
    public int p;
    public int max_p;
    public ArrayList<News> list;

    public static class News {
        public String id;
        public String title;
        public String time;
        public String content;
    }
}
