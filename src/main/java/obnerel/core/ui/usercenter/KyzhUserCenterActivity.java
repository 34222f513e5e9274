/*
 * Shows the signed-in user's account screen. onCreate only binds views, and every onResume calls
 * initView, which sets the fixed labels, fetches user data through UserRequest.getUserCenterInfo
 * and wires the nav grid. When the data arrives, the listener fills in email, account, phone and
 * avatar, feeds the nav list to a NavAdapter, and hands the user record to initState. initState
 * sets the bind and verify labels from the server flags and routes each row's tap to the bind,
 * unbind, verify or password screens. The account field links the fetch callback to the
 * account-security row, which opens LogoffActivity with it.
 */
package obnerel.core.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.http.request.UserRequest;
import obnerel.core.listener.BallListener;
import obnerel.core.ui.usercenter.about.KyzhAboutActivity;
import obnerel.core.ui.usercenter.about.KyzhServiceActivity;
import obnerel.core.ui.usercenter.coupon.KyzhCouponActivity;
import obnerel.core.ui.usercenter.email.KyzhBindEmailActivity;
import obnerel.core.ui.usercenter.email.KyzhUnbindemailActivity;
import obnerel.core.ui.usercenter.gift.KyzhGiftActivity;
import obnerel.core.ui.usercenter.news.KyzhNewsActivity;
import obnerel.core.ui.usercenter.password.KyzhChangePasswordActivity;
import obnerel.core.ui.usercenter.phone.KyzhBindphoneActivity;
import obnerel.core.ui.usercenter.phone.KyzhUnbindphoneActivity;
import obnerel.core.ui.usercenter.safe.LogoffActivity;
import obnerel.core.ui.usercenter.verify.KyzhVerifyActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.ImageUtils;
import obnerel.core.utils.ToastUtils;
import obnerel.core.weight.InfoView;

import java.util.ArrayList;

public class KyzhUserCenterActivity extends KyzhBaseActivity {
    private InfoView infoEmail;
    private InfoView infoPassword;
    private InfoView infoVerify;
    private InfoView infoVersion;
    private InfoView infoPhone;
    private InfoView infoAbout;
    private InfoView infoService;
    private InfoView infoAccount;
    private GridView rvUserCenterNav;
    private ImageView ivHead;
    /**
     * Stays null until the first fetch returns, so a tap on the account-security row before then
     * passes null to LogoffActivity.start.
     */
    private String account;

    public static void start(Context context) {
        Intent starter = new Intent(context, KyzhUserCenterActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CPResourceUtil.getLayoutId("htb_activity_user_center"));
        infoEmail = findViewById(CPResourceUtil.getId("infoEmail"));
        ivHead = findViewById(CPResourceUtil.getId("ivHead"));
        infoVersion = findViewById(CPResourceUtil.getId("ivVersion"));
        infoAccount = findViewById(CPResourceUtil.getId("ifv1"));
        infoPhone = findViewById(CPResourceUtil.getId("infoPhone"));
        infoVerify = findViewById(CPResourceUtil.getId("infoVerify"));
        infoPassword = findViewById(CPResourceUtil.getId("infoPassword"));
        infoAbout = findViewById(CPResourceUtil.getId("infoAbout"));
        infoService = findViewById(CPResourceUtil.getId("infoService"));
        rvUserCenterNav = findViewById(CPResourceUtil.getId("gvBall"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because initView runs on each resume, the data is fetched again and statuses changed in
        // the bind or verify screens show on return.
        initView();
    }

    private void initView() {
        // The version text is fixed in code rather than read from the package.
        infoVersion.setInfo("V2.1.5");
        infoAccount.setTitle("账号安全");
        infoAccount.setEdit(">");
        infoAccount.setItemViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoffActivity.start(KyzhUserCenterActivity.this, account);
            }
        });
        infoPassword.setTitle("密码");
        infoPassword.setEdit("修改");
        infoVerify.setTitle("实名认证");
        // The edit labels set here are defaults that initState overwrites from the server flags
        // once data arrives; until then, verify reads "已实名" and phone reads "解绑".
        infoVerify.setEdit("已实名");
        infoEmail.setTitle("邮箱");
        infoEmail.setEdit("修改");
        infoPhone.setTitle("手机号");
        infoPhone.setEdit("解绑");
        infoVersion.setTitle("版本号");
        infoService.setTitle("帮助与反馈");
        infoService.setEdit(">");
        infoAbout.setTitle("关于我们");
        infoAbout.setEdit(">");
        UserRequest.getUserCenterInfo(this, new BallListener() {
            @Override
            public void ball(BallInfo beanInfo) {
                // Only the one-argument callback is handled, and the two-argument overload is
                // empty. beanInfo.user is used without a null check.
                account = beanInfo.user.user_name;
                infoEmail.setInfo(beanInfo.user.email);
                infoAccount.setInfo(beanInfo.user.user_name);
                infoPhone.setInfo(beanInfo.user.mobile);
                ImageUtils.loadImage(KyzhUserCenterActivity.this, beanInfo.user.head, ivHead);
                NavAdapter navAdapter = new NavAdapter(KyzhUserCenterActivity.this);
                // Portrait lays the nav out in three columns and landscape in one. For example,
                // five entries fill two rows (3 + 2) in portrait and five rows in landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖
                    rvUserCenterNav.setNumColumns(3);
                } else {
                    rvUserCenterNav.setNumColumns(1);
                }
                // A new adapter is made on every fetch, so each resume replaces the previous one.
                rvUserCenterNav.setAdapter(navAdapter);
                navAdapter.setData(beanInfo.nav);
                initState(beanInfo.user);
            }

            @Override
            public void ball(BallInfo beanInfo, Boolean islogin) {

            }
        });
        rvUserCenterNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are routed by position, not by the nav data: 0 opens gifts, 1 opens
                // coupons, and any other position opens news, whatever order or titles the server
                // sends.
                switch (position) {
                    case 0:
                        KyzhGiftActivity.start(KyzhUserCenterActivity.this);
                        break;
                    case 1:
                        KyzhCouponActivity.start(KyzhUserCenterActivity.this);
                        break;
                    default:
                        KyzhNewsActivity.start(KyzhUserCenterActivity.this);
                        break;
                }
            }
        });
    }

    private void initState(BallInfo.User user) {
        // Each flag counts as set only when it equals the string "1"; any other value, null
        // included, counts as unset. The result is also stored in KyzhSpDatas.IDCARD_VERIFY for
        // use by other screens.
        KyzhSpDatas.IDCARD_VERIFY = TextUtils.equals(user.idcard_verify, "1");
        infoVerify.setEdit(TextUtils.equals(user.idcard_verify, "1") ? "已实名" : "去认证");
        infoEmail.setEdit(TextUtils.equals(user.email_verify, "1") ? "已绑定" : "绑定");
        infoPhone.setEdit(TextUtils.equals(user.mobile_verify, "1") ? "解绑" : "绑定");
        infoPhone.onEditClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other checks, this calls equals directly on mobile_verify, so a null
                // value throws here instead of opening the bind screen.
                if (!user.mobile_verify.equals("1")) {
                    KyzhBindphoneActivity.start(KyzhUserCenterActivity.this);
                } else {
                    KyzhUnbindphoneActivity.start(KyzhUserCenterActivity.this, user.mobile);
                }
            }
        });
        infoEmail.onEditClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.equals(user.email_verify, "1")) {
                    KyzhBindEmailActivity.start(KyzhUserCenterActivity.this);
                } else {
                    KyzhUnbindemailActivity.start(KyzhUserCenterActivity.this, user.email);
                }
            }
        });
        infoVerify.onEditClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(user.idcard_verify, "1")) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, "您已实名");
                } else {
                    KyzhVerifyActivity.start(KyzhUserCenterActivity.this);
                }
            }
        });
        infoService.Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhServiceActivity.start(KyzhUserCenterActivity.this);
            }
        });
        infoAbout.Click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhAboutActivity.start(KyzhUserCenterActivity.this);
            }
        });
        infoPassword.onEditClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs a bound mobile number; a null or empty number shows
                // a toast instead.
                if (TextUtils.isEmpty(user.mobile)) {
                    ToastUtils.showL(KyzhUserCenterActivity.this, "请先绑定手机号");
                } else {
                    KyzhChangePasswordActivity.start(KyzhUserCenterActivity.this, user.mobile);
                }
            }
        });
    }

    /**
     * Grid adapter over the server's nav list. It reports zero items until setData is called, and
     * setData triggers a redraw.
     */
    private class NavAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mInflater;
        ArrayList<BallInfo.Nav> beans;


        public NavAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<BallInfo.Nav> beans) {
            this.beans = beans;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return beans == null ? 0 : beans.size();
        }

        @Override
        public Object getItem(int position) {
            // Assumes beans is set; the grid only asks for positions below getCount, which is zero
            // while beans is null.
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // First inflation caches the icon and title views in the row's tag, and recycled rows
            // reuse them without another lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(CPResourceUtil.getLayoutId("htb_activity_usercenter_item"), null, false);
                viewHolder.icon = convertView.findViewById(CPResourceUtil.getId("iv1"));
                viewHolder.title = convertView.findViewById(CPResourceUtil.getId("title"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BallInfo.Nav itembean = beans.get(position);
            // The cast holds because the adapter is always built with this activity as its
            // context.
            ImageUtils.loadImage((Activity) context, itembean.icon, viewHolder.icon);
            viewHolder.title.setText(itembean.title);
            // The text color follows orientation: the dark color resource in portrait and white in
            // landscape.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖
                viewHolder.title.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor_33")));
            } else {
                viewHolder.title.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }
}
