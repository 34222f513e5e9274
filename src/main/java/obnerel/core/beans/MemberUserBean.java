/*
 * Wraps a list of account entries for JSON storage. After a JSON round trip, each entry comes back
 * with its name but a null password, so callers that need the password must supply it another way.
 */
package obnerel.core.beans;

import java.util.List;

public class MemberUserBean {
    /**
     * Null until setMemberUserBeans is called or Gson fills it.
     */
    private List<MemberUser> memberUserBeans;

    public List<MemberUser> getMemberUserBeans() {
        return memberUserBeans;
    }

    public void setMemberUserBeans(List<MemberUser> memberUserBeans) {
        this.memberUserBeans = memberUserBeans;
    }

    public static class MemberUser {
        private String name;
        // transient: Gson leaves it out of the saved list, so no password is written to preferences
        private transient String password;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
