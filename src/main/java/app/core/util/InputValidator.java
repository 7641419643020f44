package app.core.util;

import java.util.regex.Pattern;

/**
 * Checks of account input: user names, passwords, mobile numbers and e-mail addresses.
 */
public class InputValidator {
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.@-]{4,32}");
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,32}");
    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{6,15}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * 4 to 32 letters, digits or "_.@-".
     */
    public static boolean isValidUsername(String name) {
        return name != null && USERNAME.matcher(name).matches();
    }

    /**
     * 6 to 32 characters without blanks.
     */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean isPhoneNumber(String number) {
        return isMobileNumber(number);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
