package app.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signature of the share API requests.
 */
public class SignUtils {

    /**
     * Lower-case hex SHA-256 of the app ids, the request uuid and the move-card value.
     */
    public static String sign(String appUuid, String appKey, String appSecret, String uuid, int moveCard) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest((appUuid + appKey + appSecret + uuid + moveCard).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
