/*
 * Runs the SDK's login screen, which switches among account login, registration and phone-code
 * login panels and reports the outcome to KyzhLib.accountListener. onCreate binds the views by
 * name through CPResourceUtil and loads the saved account list from SPUtils as JSON. It then calls
 * initView, initData and setLayoutType(0) in that order; initView needs both the views and
 * memberUserBean to be ready. After a request reports success, the handlers read static
 * KyzhSpDatas fields such as TOKEN, UID and IDCARD_VERIFY to choose between a verification dialog,
 * a success callback or an error before finishing. Each login or register action first checks its
 * panel's agreement checkbox; the three boxes are kept equal and the choice is persisted.
 */
package obnerel.core.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obnerel.HTSession;
import obnerel.core.base.KyzhBaseActivity;
import obnerel.core.base.KyzhSpDatas;
import obnerel.core.beans.BallInfo;
import obnerel.core.beans.MemberUserBean;
import obnerel.core.beans.PhoneCode;
import obnerel.core.http.KyzhHttpUrl;
import obnerel.core.http.request.LoginRequest;
import obnerel.core.http.request.SmsRequest;
import obnerel.core.http.request.UserRequest;
import obnerel.core.init.KyzhLib;
import obnerel.core.listener.AccountListener;
import obnerel.core.listener.BallListener;
import obnerel.core.listener.CountryNumListener;
import obnerel.core.listener.EmptyListener;
import obnerel.core.listener.GuestLoginListener;
import obnerel.core.listener.IntListener;
import obnerel.core.listener.LoginListener;
import obnerel.core.listener.StringListener;
import obnerel.core.ui.browser.BrowserActivity;
import obnerel.core.ui.usercenter.password.KyzhChangePasswordActivity;
import obnerel.core.utils.CPResourceUtil;
import obnerel.core.utils.DialogUtils;
import obnerel.core.utils.ImageUtils;
import obnerel.core.utils.KyzhLoginUtils;
import obnerel.core.utils.MyCountDownTimer;
import obnerel.core.utils.SPUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of all three panels are bound at once and setLayoutType only changes their visibility,
 * so typed text survives a switch between panels.
 */
public class KyzhLoginActivity extends KyzhBaseActivity {
    private EditText etAccount, etAccountPassword, etPhone, etPhoneCode, etRegister, etRegisterPassword, etRegisterPassword2;
    private ImageView ivClose, ivAppIcon, ivAppLogin, ivAccountDelete, ivRegisterDelete, ivPhoneDelete;
    private Button btAccountLogin, btAccountRegister, btRegister, btLogin, btPhoneLogin;
    private TextView tvGetCode, tvGuest, tvAppLogin, tvForget, tvPhoneLogin, tvRegisterAgreement, tvPhoneAgreement, tvLoginAgreement, tvCountryNum;
    /**
     * This is the same object as the activity; handlers cast it back to Activity for
     * DialogUtils.showVerify.
     */
    private Context context = this;
    private LinearLayout linAppLogin;
    /**
     * Holds the value passed to the SmsRequest.sendSms callback; smsLogin sends it with the phone
     * and code, so it stays empty until a code has been requested successfully.
     */
    private String token = "";
    /**
     * Current panel as set by setLayoutType: 0 is account login, 1 is register, 2 is phone login;
     * the linAppLogin handler reads it to pick which checkbox to test.
     */
    private int layoutType = 0;
    /**
     * Only cases 0 and 2 of setLayoutType assign it, and register (1) leaves the previous value.
     * Going account → register keeps 0, so tvPhoneLogin then opens the phone panel; going phone →
     * register keeps 2, so it returns to account login.
     */
    private int showType = 0;
    private RelativeLayout rev_login, rev_phone, rev_regist;

    private SPUtils spUtils1;
    private Gson gson;
    /**
     * Raw JSON of the saved accounts, read from KYZH_MEMBER with an empty default.
     */
    private String member;
    /**
     * Saved accounts, newest first. Account login adds entries on success and removes them on
     * failure, and each change writes the whole object back under KYZH_MEMBER.
     */
    private MemberUserBean memberUserBean;
    private CheckBox cbphone, cbregister, cblogin;
    /**
     * Created on the first tap of the account dropdown and reused afterwards, with a fresh adapter
     * each time.
     */
    private ListPopupWindow mListPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime, so each string here must
        // match a resource name in the host app.
        setContentView(CPResourceUtil.getLayoutId("htb_activity_login"));
        ivClose = findViewById(CPResourceUtil.getId("ivClose"));
        tvGetCode = findViewById(CPResourceUtil.getId("tvGetCode"));
        etAccount = findViewById(CPResourceUtil.getId("etAccount"));
        cbphone = findViewById(CPResourceUtil.getId("cbphone"));
        cbregister = findViewById(CPResourceUtil.getId("cbregister"));
        cblogin = findViewById(CPResourceUtil.getId("cblogin"));


        // Keeps the agreement checkboxes of all three layouts in sync
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the choice so the boxes start checked next time. setChecked on the other
                // boxes re-enters this listener, but CompoundButton only notifies on a real state
                // change, so each box fires at most once and the chain stops.
                SPUtils.agreeXieYi(context, isChecked);
                cblogin.setChecked(isChecked);
                cbregister.setChecked(isChecked);
                cbphone.setChecked(isChecked);
            }
        };


        cbphone.setOnCheckedChangeListener(listener);
        cbregister.setOnCheckedChangeListener(listener);
        cblogin.setOnCheckedChangeListener(listener);

        // The listener is already attached, so restoring the saved agreement also runs it, and it
        // writes the same true value back.
        if (SPUtils.isAgreeXieYi(context)) {
            cbphone.setChecked(true);
            cbregister.setChecked(true);
            cblogin.setChecked(true);
        }


        btAccountLogin = findViewById(CPResourceUtil.getId("btAccountLogin"));
        etAccountPassword = findViewById(CPResourceUtil.getId("etAccountPassword"));
        tvGuest = findViewById(CPResourceUtil.getId("tvGuest"));
        etPhone = findViewById(CPResourceUtil.getId("etPhone"));
        ivAppIcon = findViewById(CPResourceUtil.getId("iv1"));
        ivAppLogin = findViewById(CPResourceUtil.getId("ivAppLogin"));
        btPhoneLogin = findViewById(CPResourceUtil.getId("btPhoneLogin"));
        etPhoneCode = findViewById(CPResourceUtil.getId("etPhoneCode"));
        btAccountRegister = findViewById(CPResourceUtil.getId("btAccountRegister"));
        etRegister = findViewById(CPResourceUtil.getId("etRegister"));
        etRegisterPassword = findViewById(CPResourceUtil.getId("etRegisterPassword"));
        etRegisterPassword2 = findViewById(CPResourceUtil.getId("etRegisterPassword2"));
        tvAppLogin = findViewById(CPResourceUtil.getId("tvAppLogin"));
        tvForget = findViewById(CPResourceUtil.getId("tvForget"));
        btLogin = findViewById(CPResourceUtil.getId("btLogin"));
        btRegister = findViewById(CPResourceUtil.getId("btRegister"));
        tvPhoneLogin = findViewById(CPResourceUtil.getId("tvPhoneLogin"));
        rev_login = findViewById(CPResourceUtil.getId("rev_login"));
        ivAccountDelete = findViewById(CPResourceUtil.getId("ivAccountDelete"));
        rev_regist = findViewById(CPResourceUtil.getId("rev_regist"));
        ivRegisterDelete = findViewById(CPResourceUtil.getId("ivRegisterDelete"));
        rev_phone = findViewById(CPResourceUtil.getId("rev_phone"));
        ivPhoneDelete = findViewById(CPResourceUtil.getId("ivPhoneDelete"));
        linAppLogin = findViewById(CPResourceUtil.getId("linAppLogin"));
        tvLoginAgreement = findViewById(CPResourceUtil.getId("tv11"));
        TextView tvAppName = findViewById(CPResourceUtil.getId("tv1"));

        // Shows the host app's label. labelRes is 0 when the label is a literal string rather than
        // a resource; getString then throws, and the catch leaves the title as laid out.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            int labelId = info.applicationInfo.labelRes;
            tvAppName.setText(context.getResources().getString(labelId));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        tvRegisterAgreement = findViewById(CPResourceUtil.getId("tv4"));
        tvPhoneAgreement = findViewById(CPResourceUtil.getId("tv10"));

        tvCountryNum = findViewById(CPResourceUtil.getId("tvCountryNum"));

        spUtils1 = new SPUtils(this);
        gson = new Gson();
        member = spUtils1.getString(SPUtils.KYZH_MEMBER, "");

        memberUserBean = new Gson().fromJson(member, MemberUserBean.class);
        // When parsing gives no object, an empty bean with an empty list replaces it, so later
        // code can read and add to the list without null checks.
        if (memberUserBean == null) {
            memberUserBean = new MemberUserBean();
            memberUserBean.setMemberUserBeans(new ArrayList<MemberUserBean.MemberUser>());
        }


        // initView runs after memberUserBean is set because initPop inside it reads the saved
        // list; setLayoutType(0) then opens on the account login panel.
        initView();
        initData();
        setLayoutType(0);
    }


    /**
     * Turns on the country-code picker only when KyzhSpDatas.showGuoji is set; otherwise the code
     * view is hidden, but its current text is still sent with SMS requests.
     */
    private void initData() {
        if (KyzhSpDatas.showGuoji) {
            tvCountryNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code list is fetched again on every tap, not cached.
                    SmsRequest.getPhoneCode(KyzhLoginActivity.this, new CountryNumListener() {
                        @Override
                        public void getNumData(final ArrayList<PhoneCode> codes) {
                            tvCountryNum.setVisibility(View.VISIBLE);

                            String[] item = new String[codes.size()];
                            for (int i = 0; i < codes.size(); i++) {
                                // Each row shows the code, padding and the name. The chosen index
                                // maps back into codes, so only the code itself goes into
                                // tvCountryNum.
                                item[i] = codes.get(i).code + "       " + codes.get(i).name;

                            }

                            DialogUtils.showListDialog(KyzhLoginActivity.this, item, new IntListener() {
                                @Override
                                public void whichCheck(int which) {
                                    tvCountryNum.setText(codes.get(which).code);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            tvCountryNum.setVisibility(View.GONE);
        }
    }


    /**
     * Wires the tab buttons and the phone/account toggle; initView calls it last.
     */
    private void initChange() {
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutType(0);
            }
        });
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutType(1);
            }
        });
        tvPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the register panel showType still holds the previous value, so this opens
                // whichever of account or phone login was not shown last.
                if (showType == 0) {
                    setLayoutType(2);
                } else {
                    setLayoutType(0);
                }
            }
        });
    }

    /**
     * Shows one of the three panels and restyles the two tab buttons so the active tab is white.
     * In case 1 later calls overwrite earlier ones, so the last settings win: btRegister gets a
     * white tint and textColor text, and btLogin gets the normal tint and text color.
     */
    private void setLayoutType(int type) {
        layoutType = type;

        switch (type) {
            case 0:
                rev_login.setVisibility(View.VISIBLE);
                rev_regist.setVisibility(View.GONE);
                rev_phone.setVisibility(View.GONE);
                // While the account or register panel is shown, the toggle offers phone login with
                // the matching icon; case 2 swaps the label and icon to offer account login.
                tvPhoneLogin.setText("手机登录");
                btLogin.setBackgroundColor(context.getResources().getColor(CPResourceUtil.getColorId("white")));
                btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
                btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
                btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
                btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));

                tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(CPResourceUtil.getDrawableId("htb_shoujidenglu")), null,
                        null);
                btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));

                showType = 0;
                break;
            case 1:
                rev_login.setVisibility(View.GONE);
                rev_phone.setVisibility(View.GONE);
                rev_regist.setVisibility(View.VISIBLE);


                tvPhoneLogin.setText("手机登录");
                btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
                btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
                btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
                tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(CPResourceUtil.getDrawableId("htb_shoujidenglu")), null,
                        null);
                btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("white")));
                btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
                btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));
                btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
                btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));


                break;
            case 2:
                rev_login.setVisibility(View.GONE);
                rev_regist.setVisibility(View.GONE);
                rev_phone.setVisibility(View.VISIBLE);

                tvPhoneLogin.setText("账号登录");
                btLogin.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("white"))));
                btRegister.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color"))));
                tvPhoneLogin.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(CPResourceUtil.getDrawableId("htb_zhanghaodenglu")), null,
                        null);
                btLogin.setTextColor(getResources().getColor(CPResourceUtil.getColorId("textColor")));
                btLogin.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("white")));
                btRegister.setTextColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_textcolor")));
                btRegister.setBackgroundColor(getResources().getColor(CPResourceUtil.getColorId("login_normal_bg_color")));
                showType = 2;
                break;
        }
    }


    /**
     * Replaces the text of tv with a fixed agreement sentence and makes three parts of it
     * clickable. Each part opens BrowserActivity with its own title and KyzhHttpUrl address.
     */
    private void setSpan(TextView tv) {
        tv.setText("登录即同意“用户协议”、“隐私政策”和“儿童隐私保护”");
        final String text = tv.getText().toString();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.e("TAG", "onClick: " + KyzhHttpUrl.yonghu);
                BrowserActivity.start(KyzhLoginActivity.this, "用户协议", KyzhHttpUrl.yonghu);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Link text takes the textColor resource, and the default underline is turned off;
                // the other two spans do the same.
                ds.setColor(KyzhLoginActivity.this.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(KyzhLoginActivity.this, "隐私政策", KyzhHttpUrl.yinsi);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(KyzhLoginActivity.this.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BrowserActivity.start(KyzhLoginActivity.this, "儿童隐私保护", KyzhHttpUrl.ertong);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(KyzhLoginActivity.this.getResources().getColor(CPResourceUtil.getColorId("textColor")));
                ds.setUnderlineText(false);
            }
        };

        // Offsets are character indices into the fixed sentence, with an exclusive end. 6–10
        // covers the four characters inside the first pair of quotes (indices 6 to 9), 13–17 the
        // four in the second, and 20–26 the six in the third. Any change to the sentence needs
        // these indices counted again.
        spannableString.setSpan(span1, 6, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span2, 13, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(span3, 20, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(spannableString);
        // Without LinkMovementMethod the spans are drawn, but taps never reach their onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Attaches the listeners for all panels and starts a background check of a stored session.
     */
    private void initView() {
        setSpan(tvLoginAgreement);
        setSpan(tvRegisterAgreement);
        setSpan(tvPhoneAgreement);

        // initPop reads memberUserBean, which onCreate has already filled.
        initPop();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is reported to the host's listener as a failed login before
                // the activity finishes.
                KyzhLib.accountListener.error("登录失败");
                finish();
            }
        });

        ivRegisterDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRegister.setText("");
            }
        });

        ivPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        SPUtils spUtils = new SPUtils(this);
        // The static session fields are reloaded from storage only when both are empty, so values
        // already set in this process take precedence.
        if (TextUtils.isEmpty(KyzhSpDatas.PRE_TOKEN) && TextUtils.isEmpty(KyzhSpDatas.UID)) {
            KyzhSpDatas.PRE_TOKEN = spUtils.getString(SPUtils.KYZH_PRE_TOKEN, "");
            KyzhSpDatas.UID = spUtils.getString(SPUtils.KYZH_UID, "");
        }


        // A quick login is tried only when both a pre-token and a uid are known.
        if (!TextUtils.isEmpty(KyzhSpDatas.PRE_TOKEN) && !TextUtils.isEmpty(KyzhSpDatas.UID)) {
            UserRequest.getUserInfo(this, new BallListener() {
                @Override
                public void ball(BallInfo ballInfo) {
                }

                @Override
                public void ball(final BallInfo ballInfo, Boolean isLogin) {
                    // When the stored session is valid, the agreement counts as accepted and the
                    // quick-login dialog is shown; otherwise nothing happens and the normal panels
                    // stay.
                    if (isLogin) {
                        cbphone.setChecked(true);
                        cblogin.setChecked(true);
                        cbregister.setChecked(true);
                        SPUtils.agreeXieYi(context, true);
                        DialogUtils.showpreLoginView(KyzhLoginActivity.this, ballInfo, new EmptyListener() {
                            @Override
                            public void notice() {
                                // A login_status of 2 in the shared init data blocks login: a
                                // toast is shown and the activity closes without calling the host
                                // listener.
                                if (HTSession.initData.login_status.equals("2")) {
                                    Toast.makeText(context, "游戏禁止登录，请联系客服", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }

                                // showVerify is true only when idcard_verify equals 1. When it is
                                // false and a token is present, the verification dialog is shown
                                // instead of a success report, and the activity stays open.
                                KyzhSpDatas.showVerify = TextUtils.equals(ballInfo.user.idcard_verify, "1");

                                // The stored pre-token becomes the active token that is reported
                                // below.
                                KyzhSpDatas.TOKEN = KyzhSpDatas.PRE_TOKEN;

                                // If the token is non-empty and showVerify is true, the inner
                                // empty check cannot pass, so success(TOKEN, UID) is reported. An
                                // empty token takes the outer else and reports an error. Both
                                // paths finish the activity.
                                if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                    if (!KyzhSpDatas.showVerify) {
                                        DialogUtils.showVerify((Activity) context);
                                    } else {
                                        if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                            KyzhLib.accountListener.error("登录失败");
                                        } else {
                                            KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                        }
                                        finish();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                        KyzhLib.accountListener.error("登录失败");
                                    } else {


                                        KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                    }
                                    finish();
                                }


                            }
                        });

                    }
                }
            });


        }
        btAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked agreement box is a precondition; without it no request is sent.
                if (!cblogin.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String userName = etAccount.getText().toString().trim();
                final String password = etAccountPassword.getText().toString().trim();
                // Both values are trimmed, so fields holding only whitespace count as empty and
                // only the toast below appears.
                if (!userName.isEmpty() && !password.isEmpty()) {
                    LoginRequest.accountLogin(context, userName, password, new LoginListener() {
                        @Override
                        public void login(Boolean login) {
                            if (login) {
                                MemberUserBean.MemberUser memberUser = new MemberUserBean.MemberUser();
                                boolean haveMember = false;
                                // Entries are matched by name only; an existing name keeps its
                                // stored password and its position in the list.
                                for (MemberUserBean.MemberUser userBean : memberUserBean.getMemberUserBeans()
                                ) {
                                    if (TextUtils.equals(userBean.getName(), userName)) {
                                        haveMember = true;
                                    }
                                }
                                if (!haveMember) {
                                    memberUser.setName(userName);
                                    memberUser.setPassword(password);
                                    // A new name goes to index 0, so the dropdown lists the most
                                    // recent account first. The whole list is saved as JSON in one
                                    // write.
                                    memberUserBean.getMemberUserBeans().add(0, memberUser);
                                    spUtils1.putString(SPUtils.KYZH_MEMBER, gson.toJson(memberUserBean));

                                }


                                // The plain credentials are kept in static KyzhSpDatas fields for
                                // the rest of the process.
                                KyzhSpDatas.USERNAME = userName;
                                KyzhSpDatas.PASSWORD = password;

                                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

                                // This follows the same branching as the stored-session path but
                                // depends on IDCARD_VERIFY. A non-empty token with the flag false
                                // opens the verification dialog without finishing; otherwise
                                // success or error is reported based on the token and the activity
                                // finishes.
                                if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                    if (!KyzhSpDatas.IDCARD_VERIFY) {
                                        DialogUtils.showVerify((Activity) context);
                                    } else {
                                        if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                            KyzhLib.accountListener.error("登录失败");
                                        } else {
                                            KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                        }
                                        finish();
                                    }
                                } else {
                                    if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                        KyzhLib.accountListener.error("登录失败");
                                    } else {
                                        KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                    }
                                    finish();
                                }
                            } else {
                                // On failure the saved entry for this name is dropped. The loop
                                // keeps the last matching index, so when a name appears twice only
                                // that last entry is removed.
                                int haveMember = -1;
                                for (int i = 0; i < memberUserBean.getMemberUserBeans().size(); i++) {
                                    if (TextUtils.equals(memberUserBean.getMemberUserBeans().get(i).getName(), userName)) {

                                        haveMember = i;
                                    }
                                }
                                if (haveMember != -1) {
                                    memberUserBean.getMemberUserBeans().remove(haveMember);
                                    spUtils1.putString(SPUtils.KYZH_MEMBER, gson.toJson(memberUserBean));
                                }
                                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    Toast.makeText(context, "请检查是否有未填写的项", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The guest entry is hidden from the start, while its listener below stays attached.
        tvGuest.setVisibility(View.GONE);

        tvGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRequest.guestLogin(KyzhLoginActivity.this, new GuestLoginListener() {
                    @Override
                    public void success() {
                        // This follows the same token and IDCARD_VERIFY branching as account
                        // login.
                        if (!TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                            if (!KyzhSpDatas.IDCARD_VERIFY) {
                                DialogUtils.showVerify((Activity) context);
                            } else {
                                if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                    KyzhLib.accountListener.error("登录失败");
                                } else {
                                    KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                                }
                                finish();
                            }
                        } else {
                            if (TextUtils.isEmpty(KyzhSpDatas.TOKEN)) {
                                KyzhLib.accountListener.error("登录失败");
                            } else {
                                KyzhLib.accountListener.success(KyzhSpDatas.TOKEN, KyzhSpDatas.UID);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void error(String userName) {
                        etAccount.setText(userName);
                    }
                });
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();

                // The phone number and country-code text are passed unchecked; any validation is
                // left to SmsRequest.sendSms.
                SmsRequest.sendSms(KyzhLoginActivity.this, phone, tvCountryNum.getText().toString().trim(), SmsRequest.LOGIN_BY_PHONE, new StringListener() {
                    @Override
                    public void token(String l) {
                        // The token is stored for the later smsLogin call. The countdown starts
                        // only in this callback and gets 6000 ms total and a 1000 ms step.
                        token = l;

                        MyCountDownTimer myCountDownTimer = new MyCountDownTimer(KyzhLoginActivity.this, tvGetCode, 1000 * 6, 1000);
                        myCountDownTimer.start();
                    }
                });

            }
        });
        try {
            // Shows the host app's icon; if the package lookup fails, the exception is only
            // logged.
            ivAppIcon.setImageDrawable(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.loadIcon(this.getPackageManager()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app-login image is loaded from a path under KyzhSpDatas.BASEURL.
        ImageUtils.loadImage(this, KyzhSpDatas.BASEURL + "/static/app_login.png", ivAppLogin);
        btPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbphone.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Phone, code and the stored SMS token are handed to LoginRequest.smsLogin, which
                // gets no callback from this activity.
                LoginRequest.smsLogin(KyzhLoginActivity.this, etPhone.getText().toString().trim(), etPhoneCode.getText().toString().trim(), token);
            }
        });
        btAccountRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbregister.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both password fields are passed as typed after trimming;
                // LoginRequest.accountRegister does any comparison between them.
                LoginRequest.accountRegister(KyzhLoginActivity.this, etRegister.getText().toString().trim(), etRegisterPassword.getText().toString().trim(), etRegisterPassword2.getText().toString().trim());
            }
        });

        // App login is offered only when a PACKAGE_NAME is known.
        if (TextUtils.isEmpty(KyzhSpDatas.PACKAGE_NAME)) {
            linAppLogin.setVisibility(View.GONE);
        }

        linAppLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tests the checkbox of the panel currently shown, chosen by layoutType. Since the
                // three boxes are kept equal, each branch sees the same state.
                if (layoutType == 0 && !cblogin.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (layoutType == 1 && !cbregister.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (layoutType == 2 && !cbphone.isChecked()) {
                    Toast.makeText(context, "请先勾选协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Starts login through another app; onActivityResult passes results to the
                // matching KyzhLoginUtils helper.
                KyzhLoginUtils.loginByApp(KyzhLoginActivity.this);
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KyzhChangePasswordActivity.start(KyzhLoginActivity.this);
            }
        });

        initChange();

    }

    /**
     * Sets up the saved-account dropdown under etAccount, opened from ivAccountDelete. The icon is
     * hidden when the list is empty at start and nothing here shows it again, so accounts saved
     * later only bring it back when the screen is opened anew.
     */
    private void initPop() {
        if (memberUserBean == null || memberUserBean.getMemberUserBeans() == null || memberUserBean.getMemberUserBeans().size() == 0) {
            ivAccountDelete.setVisibility(View.GONE);
        }

        ivAccountDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberUserBean == null || memberUserBean.getMemberUserBeans() == null || memberUserBean.getMemberUserBeans().size() == 0) {
                    return;
                }
                // lists is the same list held by memberUserBean, and showList is built from it in
                // order, so dropdown positions index straight into lists.
                final List<MemberUserBean.MemberUser> lists = memberUserBean.getMemberUserBeans();
                List<String> showList = new ArrayList<>();
                for (MemberUserBean.MemberUser list : lists
                ) {
                    showList.add(list.getName());
                }

                if (mListPop == null) {
                    mListPop = new ListPopupWindow(KyzhLoginActivity.this);
                }


                mListPop.setAdapter(new ArrayAdapter<String>(KyzhLoginActivity.this, android.R.layout.simple_list_item_1, showList));
                mListPop.setWidth(ListPopupWindow.WRAP_CONTENT);
                mListPop.setHeight(ListPopupWindow.WRAP_CONTENT);
                mListPop.setAnchorView(etAccount);
                mListPop.setModal(true);
                mListPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking an entry fills both the name and its stored password, ready for
                        // btAccountLogin.
                        etAccount.setText(lists.get(position).getName());
                        etAccountPassword.setText(lists.get(position).getPassword());
                        mListPop.dismiss();
                    }
                });
                mListPop.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KyzhLoginUtils.getLoginByAppUid(KyzhLoginActivity.this, requestCode, resultCode, data, new AccountListener() {
            @Override
            public void success(String token, String uid) {
                KyzhLib.accountListener.success(token, uid);
                Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
