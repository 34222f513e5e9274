/*
 * Shows a paged list of announcements with a detail overlay. The first page is requested in
 * onCreate and later pages come from the more view. All pages go through one NewsListener that
 * appends to the list backing the adapter, records the page number received, and hides the more
 * view once the last page is reached. Tapping a row fetches that item's detail by id and shows its
 * title and content in tvDetail; tapping tvDetail hides it again. The page field is the only state
 * linking a reply to the next request.
 */
package obnerel.core.ui.usercenter.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.beans.NewsListItem;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.NewListener;
import obnerel.core.listener.NewsListener;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

import java.util.ArrayList;

public class KyzhNewsActivity extends KyzhBaseActivity {
    /**
     * Accumulates every loaded page in order. The item click handler also indexes it by position,
     * so it must stay in step with what the adapter shows.
     */
    private final ArrayList<NewsListItem.News> news = new ArrayList<>();
    /**
     * The page number the server last reported, not the last one requested. The more view asks for
     * page + 1.
     */
    private int page = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhNewsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_news"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("公告");
        ListView lvList = findViewById(CPResourceUtil.getId("lvList"));
        final TextView tvMore = findViewById(CPResourceUtil.getId("tvMore"));
        final TextView tvDetail = findViewById(CPResourceUtil.getId("tvDetail"));
        // As in the gift list, resource id 0 is unused because getView inflates the row itself.
        final ArrayAdapter<NewsListItem.News> adapter = new ArrayAdapter<NewsListItem.News>(this, 0, news) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(CPResourceUtil.getLayoutId("htb_item_news"), parent, false);
                }
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvTitle"))).setText(news.get(position).title);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvTime"))).setText(news.get(position).time);
                return convertView;
            }
        };
        lvList.setAdapter(adapter);
        final NewsListener listener = new NewsListener() {
            @Override
            public void listener(int p, int max_p, ArrayList<NewsListItem.News> list) {
                // The server's page number is taken as is. For example, a reply with p=2 makes the
                // next tap request page 3. If the callback does not run, page keeps its value and
                // the same page is requested again.
                page = p;
                // Each reply carries one further page, so the list is appended to rather than
                // cleared. A null list adds nothing, but page and the more view are still updated.
                if (list != null) news.addAll(list);
                adapter.notifyDataSetChanged();
                // Example: p=1 with max_p=3 shows the more view, while p=3 with max_p=3 hides it.
                tvMore.setVisibility(p < max_p ? View.VISIBLE : View.GONE);
            }
        };
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRequest.getNews(KyzhNewsActivity.this, page + 1, listener);
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's id is read at tap time from the current list. The overlay appears only
                // when getNewsDetail calls back.
                UserRequest.getNewsDetail(KyzhNewsActivity.this, news.get(position).id, new NewListener() {
                    @Override
                    public void getNew(NewsListItem.News n) {
                        // A blank line separates the title from the content within the single
                        // overlay text view.
                        tvDetail.setText(n.title + "\n\n" + n.content);
                        tvDetail.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay only hides it. The list underneath keeps its scroll position
                // and data.
                tvDetail.setVisibility(View.GONE);
            }
        });
        // Page 1 is requested only after every listener is wired, so the reply finds the adapter
        // and the more view ready.
        UserRequest.getNews(this, 1, listener);
    }
}
