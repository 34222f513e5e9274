/*
 * Retrofit interface for the platform API. Every call takes its path through @Url, so one service
 * instance serves all endpoints relative to the base URL that NetCon sets. All calls except
 * countryNum are form-encoded POSTs, and callers that send a data field pass JSON already run
 * through RequestUtils.aesEcb, as SmsRequest and KyzhLib do. Gson parses the replies into Code,
 * Codes or Code1 envelopes, and the type of data differs per call.
 */
package obnerel.core.http;

import obnerel.core.beans.AccountLogin;
import obnerel.core.beans.Code;
import obnerel.core.beans.Code1;
import obnerel.core.beans.Codes;
import obnerel.core.beans.Coupon;
import obnerel.core.beans.Gift;
import obnerel.core.beans.NewsListItem;
import obnerel.core.beans.PayHistory;
import obnerel.core.beans.PhoneCode;
import obnerel.core.beans.Service;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 平台接口，url为KyzhHttpUrl中的路径
 */
public interface HttpService {
    @FormUrlEncoded
    @POST
    Call<Code<AccountLogin>> loginResult(@Url String url, @Field("data") String data);

    @FormUrlEncoded
    @POST
    Call<Code<String>> stringResult(@Url String url, @Field("data") String data);

    /**
     * Overload of stringResult that also sends the token as a separate form field.
     */
    @FormUrlEncoded
    @POST
    Call<Code<String>> stringResult(@Url String url, @Field("data") String data, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Code<String>> tokenToStringResult(@Url String url, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Code<PayHistory>> payHistory(@Url String url, @Field("token") String token, @Field("appid") String appid, @Field("p") int p);

    @FormUrlEncoded
    @POST
    Call<Code<NewsListItem>> news(@Url String url, @Field("appid") String appid, @Field("p") int p, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Code<NewsListItem.News>> newsDetail(@Url String url, @Field("id") String id, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Code<Service>> getService(@Url String url, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Codes<Gift>> gift(@Url String url, @Field("appid") String appid, @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<Code<String>> getGift(@Url String url, @Field("token") String token, @Field("id") String id);

    @FormUrlEncoded
    @POST
    Call<Codes<Coupon>> coupon(@Url String url, @Field("token") String token, @Field("appid") String appid);

    @FormUrlEncoded
    @POST
    Call<Code<String>> getCoupon(@Url String url, @Field("token") String token, @Field("id") String id, @Field("appid") String appid);

    @FormUrlEncoded
    @POST
    Call<Code<String>> getUserInfo(@Url String url, @Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST
    Call<Code<String>> sendEmailCode(@Url String url, @Field("email") String email, @Field("token") String token);

    /**
     * The member_id field is filled from the parameter named channel, and the reply uses the Code1
     * envelope, with state in place of code.
     */
    @FormUrlEncoded
    @POST
    Call<Code1> notice(@Url String url, @Field("uid") String uid, @Field("member_id") String channel, @Field("token") String token);

    /**
     * The only GET call; it sends no fields at all.
     */
    @GET
    Call<Codes<PhoneCode>> countryNum(@Url String url);
}
