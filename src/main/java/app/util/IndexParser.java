/*
 * Pulls an integer out of parentheses or square brackets in a string, returning 0 when
 * StringUtils.isStringNULL flags the input, the delimiters do not enclose a number, or
 * ScreenUtil.isNumeric rejects the text.
 */
package app.util;

import com.lib.sdk.bean.StringUtils;

import app.util.ScreenUtil;

/**
 * Description:辅助工具类 类描述
 */
public class IndexParser {
    /**
     * E.g. "a(12)b" yields 12: the first "(" and the first ")" after it bound the digits.
     */
    public static int parseParenInt(String src){
        if (StringUtils.isStringNULL(src)) return 0;
        int startIdx = src.indexOf("(", 0);
        int endIdx = src.indexOf(")", startIdx);
        if (startIdx == endIdx || endIdx < 0) return 0;
        String numberStr = src.substring(startIdx+1, endIdx);
        if (ScreenUtil.isNumeric(numberStr)) {
            int number = Integer.parseInt(numberStr);
            return number;
        }
        return 0;
    }

    public static int parseBracketInt(String src, int parseType) {
        if (StringUtils.isStringNULL(src)) return 0;
        String numberStr = "";
        // Type 0 reads the second bracket pair, e.g. "[1][7]" yields 7; type 1 reads the last
        // pair, e.g. "[3]x[9]" yields 9.
        switch (parseType) {
            case 0:
                // 取第二个"["之后的数字
                int startIdx = src.indexOf("[",src.indexOf("[") + 1);
                int endIdx = src.indexOf("]", startIdx);
                if (startIdx == endIdx) return 0;
                numberStr = src.substring(startIdx+1, endIdx);
                break;
            case 1:
                int endIdx2 = src.lastIndexOf("]");
                int startIdx2 = src.lastIndexOf("[");
                if (endIdx2 <= startIdx2) return 0;
                numberStr = src.substring(startIdx2+1, endIdx2);
                break;
        }
        if (ScreenUtil.isNumeric(numberStr)) {
            int number = Integer.parseInt(numberStr);
            return number;
        }
        return 0;
    }
}
