/*
 * Lists gifts fetched from the server and lets the user claim a code for each one. The adapter is
 * backed by the gifts field itself. The fetch callback refills that list in place and calls
 * notifyDataSetChanged to redraw. Rows read from the same list by position. Each row's claim view
 * sends that gift's id to UserRequest.getGiftCode, which handles the result itself.
 */
package obnerel.core.ui.usercenter.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.beans.Gift;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.GiftListAdapter;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

import java.util.ArrayList;

public class KyzhGiftActivity extends KyzhBaseActivity {
    /**
     * Handed to the adapter by reference, so it is mutated in place and never replaced. Otherwise
     * the adapter would keep showing a stale list.
     */
    private final ArrayList<Gift> gifts = new ArrayList<>();

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhGiftActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_gift"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("礼包");
        ListView lvList = findViewById(CPResourceUtil.getId("lvList"));
        // Resource id 0 is passed because getView inflates the row layout itself and never uses
        // the ArrayAdapter default view.
        final ArrayAdapter<Gift> adapter = new ArrayAdapter<Gift>(this, 0, gifts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and a row is inflated only when the ListView offers
                // none. Passing false takes the parent's layout params without attaching the row.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(CPResourceUtil.getLayoutId("htb_item_gift"), parent, false);
                }
                // Final, so the click listener below captures the gift for this position.
                final Gift gift = gifts.get(position);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvName"))).setText(gift.name);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvContent"))).setText(gift.content);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvRemain"))).setText("剩余:" + gift.remain);
                // A recycled row gets a new listener on every bind, which replaces the old one, so
                // a tap always claims the gift the row currently shows.
                convertView.findViewById(CPResourceUtil.getId("tvGet")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserRequest.getGiftCode(KyzhGiftActivity.this, gift.id);
                    }
                });
                return convertView;
            }
        };
        lvList.setAdapter(adapter);
        UserRequest.getGift(this, new GiftListAdapter() {
            @Override
            public void getListGift(ArrayList<Gift> list) {
                // Clearing first means a repeated callback replaces the rows instead of
                // duplicating them. A null list leaves the screen empty.
                gifts.clear();
                if (list != null) gifts.addAll(list);
                // Required after mutating the backing list, otherwise the ListView keeps drawing
                // stale rows.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
