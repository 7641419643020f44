/*
 * Maps the JVM default locale to an integer language code. The language, and for Chinese and
 * Korean also the country, are matched case-insensitively, and any language not listed gives 0.
 */
package app.util;

import java.util.Locale;

public class LocaleCode {


    public static int getLanguageCode() {
        int lanCode = 0;
        String currentLan = Locale.getDefault().getLanguage();
        // Chinese splits by country: TW or HK gives 2, and any other country, including none,
        // gives 1.
        if (currentLan.compareToIgnoreCase("zh") == 0) {
            String country = Locale.getDefault().getCountry();
            if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
                lanCode = 2;
            } else {
                lanCode = 1;
            }
        } else if (currentLan.compareToIgnoreCase("ko") == 0) {
            // Korean counts only with country KR. ko_KP or a bare ko leaves the code at 0.
            if (Locale.getDefault().getCountry().compareToIgnoreCase("KR") == 0) {
                lanCode = 16;
            }
        } else if (currentLan.compareToIgnoreCase("vi") == 0) {
            lanCode = 21;
        } else if (currentLan.compareToIgnoreCase("de") == 0) {
            lanCode = 8;
        } else if (currentLan.compareToIgnoreCase("es") == 0) {
            lanCode = 4;
        } else if (currentLan.compareToIgnoreCase("fr") == 0) {
            lanCode = 7;
        } else if (currentLan.compareToIgnoreCase("it") == 0) {
            lanCode = 3;
        } else if (currentLan.compareToIgnoreCase("ja") == 0) {
            lanCode = 5;
        } else if (currentLan.compareToIgnoreCase("pt") == 0) {
            lanCode = 9;
        } else if (currentLan.compareToIgnoreCase("th") == 0) {
            lanCode = 19;
        } else if (currentLan.compareToIgnoreCase("tr") == 0) {
            lanCode = 10;
        } else if (currentLan.compareToIgnoreCase("ru") == 0) {
            lanCode = 6;
        }
        return lanCode;
    }

}
