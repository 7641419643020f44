package app.network;

/**
 * IP addresses as the device configs write them: a hex number, first byte lowest.
 */
public class IpUtils {

    /**
     * "0x0101A8C0" gives "192.168.1.1"; empty for text that is not such a number.
     */
    public static String toIpAddress(String hex) {
        if (hex == null) {
            return "";
        }
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        long ip;
        try {
            ip = Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return "";
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
