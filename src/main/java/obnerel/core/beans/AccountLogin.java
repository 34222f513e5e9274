/*
 * Reply data of the login call, deserialised by Gson through HttpService.loginResult.
 */
package obnerel.core.beans;

public class AccountLogin {
    public String token;
    public String login_uid;
    public int idcard_verify;
    public String user_name;
    public String passwd;
}
