/*
 * Keeps the update check's parsed reply in one static field; the defaults stand until a reply
 * replaces them.
 */
package obnerel;

public class HTSession {
    public static InitData initData = new InitData();

    /**
     * 初始化(更新检查)接口返回的游戏状态
     */
    public static class InitData {
        public String login_status = "";
        public String isupdate = "0";
        public String loadsrc = "";
    }
}
