/*
 * Encrypts UTF-8 text with the given key and IV through FunSDK and returns Base64 text. Any
 * exception is printed and null is returned.
 */
package app.doorbell.wake;

import com.lib.FunSDK;

public class AesUtil {
    /**
     * 加密，返回Base64字符串
     */
    public static String encryptAesCbc(String key,String iv,String str) {
        try {
            String base64 = FunSDK.GenEncAesCbc128PKCS7RetBase64(str.getBytes("UTF-8"),key,iv.getBytes("UTF-8"));
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
