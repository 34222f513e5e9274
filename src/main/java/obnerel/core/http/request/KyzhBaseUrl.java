/*
 * Single static string that stays empty until the update check's reply sets it.
 */
package obnerel.core.http.request;

public class KyzhBaseUrl {
    /**
     * 游戏新版本下载地址，初始化时由服务端返回
     */
    public static String loadsrc = "";
}
