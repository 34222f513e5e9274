/*
 * Gson-mapped user profile and navigation entries; the profile's verification flags are strings,
 * unlike AccountLogin's idcard_verify, which is an int.
 */
package obnerel.core.beans;

import java.util.ArrayList;

public class BallInfo {
    public User user;
    public ArrayList<Nav> nav;

    public static class User {
        public String user_name;
        public String email;
        public String mobile;
        public String head;
        public String idcard_verify;
        public String email_verify;
        public String mobile_verify;
    }

    public static class Nav {
        public String icon;
        public String title;
    }
}
