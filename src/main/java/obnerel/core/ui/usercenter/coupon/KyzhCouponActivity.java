/*
 * Lists coupons in a ListView backed by the coupons field. onCreate builds an ArrayAdapter that
 * inflates and fills each row, then a ListCouponAdapter that replaces the list contents and
 * refreshes the adapter, and then starts the first load. Claiming a coupon from a row calls
 * getCoupon and, once that succeeds, reloads the list through the same listener.
 */
package obnerel.core.ui.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.beans.Coupon;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.ListCouponAdapter;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.weight.TitleView;

import java.util.ArrayList;

public class KyzhCouponActivity extends KyzhBaseActivity {
    /**
     * The adapter shares this same list, so clearing and refilling it and then notifying the
     * adapter is enough to redraw.
     */
    private final ArrayList<Coupon> coupons = new ArrayList<>();
    /**
     * Assigned after the adapter is built, but read only in click handlers that run later, so it
     * is set by the time they use it.
     */
    private ListCouponAdapter listener;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, KyzhCouponActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_coupon"));
        TitleView titleView = findViewById(CPResourceUtil.getId("titleView"));
        titleView.setText("代金券");
        ListView lvList = findViewById(CPResourceUtil.getId("lvList"));
        // The layout resource 0 is never used, because getView inflates every row itself.
        final ArrayAdapter<Coupon> adapter = new ArrayAdapter<Coupon>(this, 0, coupons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows keep their earlier listener, so tvGet's listener is set every
                // time, to null for claimed coupons.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(CPResourceUtil.getLayoutId("htb_item_coupon"), parent, false);
                }
                final Coupon coupon = coupons.get(position);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvName"))).setText(coupon.name);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvMoney"))).setText(coupon.money);
                ((TextView) convertView.findViewById(CPResourceUtil.getId("tvCondition"))).setText(coupon.condition);
                TextView tvGet = convertView.findViewById(CPResourceUtil.getId("tvGet"));
                // A state of 1 marks a claimed coupon, which is labelled as claimed and gets no
                // click action; any other value offers a claim.
                tvGet.setText(coupon.state == 1 ? "已领取" : "领取");
                tvGet.setOnClickListener(coupon.state == 1 ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserRequest.getCoupon(KyzhCouponActivity.this, coupon.id, new EmptyListener() {
                            @Override
                            public void notice() {
                                // Reloads with false for the flag, where the first load passes
                                // true.
                                UserRequest.coupon(KyzhCouponActivity.this, false, listener);
                            }
                        });
                    }
                });
                return convertView;
            }
        };
        lvList.setAdapter(adapter);
        listener = new ListCouponAdapter() {
            @Override
            public void getCouponList(ArrayList<Coupon> list) {
                coupons.clear();
                // A null list empties the screen instead of failing.
                if (list != null) coupons.addAll(list);
                adapter.notifyDataSetChanged();
            }
        };
        UserRequest.coupon(this, true, listener);
    }
}
