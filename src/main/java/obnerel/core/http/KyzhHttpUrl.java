/*
 * Holds the query-string suffixes of the SDK's HTTP endpoints, each of the form
 * "?ct=sdk&ac=<action>". Request code passes a suffix as the path argument of a NetCon.HttpQuery()
 * call, as LoginRequest does with loginResult. The three agreement pages are the only absolute
 * URLs, built by prefixing KyzhSpDatas.BASEURL. Every field is public static and not final, so any
 * code can reassign a suffix before the request that uses it.
 */
package obnerel.core.http;

import obnerel.core.base.KyzhSpDatas;

public class KyzhHttpUrl {
    /**
     * These carry no host; only the "ac" value tells the actions apart under the shared "ct=sdk"
     * controller.
     */
    public static String accountLogin =  "?ct=sdk&ac=login";
    public static String guestLogin =  "?ct=sdk&ac=shiwan";
    public static String sendSms = "?ct=sdk&ac=sendsms";
    public static String phoneLogin =  "?ct=sdk&ac=Mobile_login";
    public static String accountRegister =  "?ct=sdk&ac=reg";
    public static String changePassword = "?ct=sdk&ac=Retrieve";
    public static String ball =  "?ct=sdk&ac=user";
    public static String userCenter =  "?ct=sdk&ac=user_info";
    public static String bindPhone =  "?ct=sdk&ac=BindMobile";
    public static String unbindPhone =  "?ct=sdk&ac=RemoveMobile";
    public static String verify =  "?ct=sdk&ac=Idcard";
    public static String payhistory =  "?ct=sdk&ac=pay";
    public static String news =  "?ct=sdk&ac=news";
    public static String newsDetail =  "?ct=sdk&ac=news_info";
    public static String service =  "?ct=sdk&ac=contact";
    public static String gift =  "?ct=sdk&ac=lb";//礼包列表
    public static String getGift =  "?ct=sdk&ac=get_lb";//领取礼包
    public static String coupon =  "?ct=sdk&ac=Coupon";//优惠券
    public static String getCoupon =  "?ct=sdk&ac=GetCoupon";//领取优惠券
    public static String pushRole =  "?ct=sdk&ac=role";//推送角色信息
    public static String userInfo =  "?ct=sdk&ac=user_login";
    public static String sendEmailCode = "?ct=sdk&ac=Emailcode";//绑定邮箱，获取验证码
    public static String bindEmail = "?ct=sdk&ac=Bindemail";//绑定邮箱
    public static String unBindEmail = "?ct=sdk&ac=ClearEmail";//解绑邮箱
    public static String appLogin =  "?ct=sdk&ac=AppLogin";
    public static String wallet =  "?ct=sdk&ac=wallet";

    /**
     * The concatenation runs once, when this class is first initialized, so a later change to
     * KyzhSpDatas.BASEURL does not reach these three strings.
     */
    public static String yinsi =  KyzhSpDatas.BASEURL+"?ct=zhanwu&ac=agreement&id=2";//隐私政策
    public static String yonghu =  KyzhSpDatas.BASEURL+"?ct=zhanwu&ac=agreement&id=1";//用户协议
    public static String ertong =  KyzhSpDatas.BASEURL+"?ct=zhanwu&ac=agreement&id=3";//儿童协议

    //国家长途区号
    public static  String country_num = "?ct=sdk&ac=country_num";
    public static  String update = "?ct=sdk&ac=game_isupdate";

    public static  String notice = "?ct=sdk&ac=checkwhuid";

    public static  String heartbeat = "?ct=sdk&ac=heartbeat";//心跳
}
