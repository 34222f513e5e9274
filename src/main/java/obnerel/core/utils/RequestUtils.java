/*
 * Every helper wraps checked failures in IllegalStateException, so callers only see unchecked
 * errors. The cipher uses PKCS5 padding, and Base64 text is produced and read without line breaks.
 */
package obnerel.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import obnerel.core.base.KyzhSpDatas;

/**
 * 请求参数加密与签名。请求体和部分返回数据是AES/ECB加密后的Base64文本，密钥与平台服务端约定。
 */
public class RequestUtils {
    private static final String AES_KEY = "obnerel-sdk-key!";

    /**
     * Takes UTF-8 text and returns single-line Base64 ciphertext. It is the inverse of
     * aesEcbDecode.
     */
    public static String aesEcb(String json) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String aesEcbDecode(String text) {
        try {
            // Malformed Base64, or ciphertext with bad padding, surfaces as IllegalStateException.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A fresh Cipher is built on each call, because Cipher instances are stateful and not
        // thread-safe.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so a 16-byte digest gives 32 characters. %02x
                // keeps leading zeros, so byte 0x0a becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getTime() {
        // Seconds since the epoch as decimal text.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 签名：各参数值依次拼接，再拼接时间戳和LOGIN_KEY后取md5
     */
    public static String getHttpSign(String... values) {
        // Values are joined with no separator, so ("ab","c") and ("a","bc") sign alike and order
        // matters. For example, values "a" and "b" at time T give md5 of "ab" + T + LOGIN_KEY.
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(value);
        }
        return md5(sb.append(getTime()).append(KyzhSpDatas.LOGIN_KEY).toString());
    }
}
