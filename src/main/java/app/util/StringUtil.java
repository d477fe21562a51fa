/*
 * Input checks for account forms. The email and phone checks trim their input first and use
 * precompiled patterns.
 */
package app.util;

import java.util.regex.Pattern;

/**
 * 字符串判断工具，所有方法都接受 null。
 */
public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * A 1 followed by exactly ten digits, eleven digits in all.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null、空串或只有空白 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** null、空串或 "0" */
    public static boolean isNullOrZero(String s) {
        // Matches only the exact text "0"; "00" and " 0" do not count.
        return isEmpty(s) || "0".equals(s);
    }

    public static boolean isEmptyOrZero(String s) {
        return isNullOrZero(s);
    }

    public static boolean isNumeric(String s) {
        // Digits only, with no sign, decimal point or spaces.
        return !isEmpty(s) && s.matches("\\d+");
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    /** 11 位手机号 */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }
}
