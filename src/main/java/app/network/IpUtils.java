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

    /**
     * The reverse of toIpAddress: "192.168.1.1" gives "0x0101A8C0"; null for text that is not
     * four numbers of 0 to 255.
     */
    public static String toHex(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            int part;
            try {
                part = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                return null;
            }
            if (part < 0 || part > 255) {
                return null;
            }
            value = (value << 8) | part;
        }
        return String.format("0x%08X", value);
    }
}
