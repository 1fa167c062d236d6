/*
 * Masks personal data for display. Each public method calls mask with the number of leading and
 * trailing characters to keep; email masks only the part before the at sign.
 */
package ink.huaxun.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 隐私数据脱敏，每个隐藏的字符替换为一个*
 *
 */
public class DataDesUtil {

    private static final String MASK = "*";

    /**
     * 中文姓名，只显示第一个字
     */
    public static String chineseNameLeft(final String name) {
        return mask(name, 1, 0);
    }

    /**
     * 身份证号，显示前6位和后4位
     */
    public static String idCard(final String idCard) {
        return mask(idCard, 6, 4);
    }

    /**
     * 手机号，显示前3位和后4位
     */
    public static String mobile(final String mobile) {
        return mask(mobile, 3, 4);
    }

    /**
     * 地址，只显示前6位
     */
    public static String address(final String address) {
        return mask(address, 6, 0);
    }

    /**
     * 电子邮箱，@前只显示第一个字符
     */
    public static String email(final String email) {
        int index = StringUtils.indexOf(email, "@");
        if (index < 0) {
            // Text without an @ is returned unmasked.
            return email;
        }
        // Example: a five-character local part keeps its first character and gets four asterisks,
        // and the domain part is appended unchanged.
        return mask(email.substring(0, index), 1, 0) + email.substring(index);
    }

    /**
     * 银行卡号，显示前6位和后4位
     */
    public static String bankCard(final String bankCard) {
        return mask(bankCard, 6, 4);
    }

    /**
     * 自定义，显示前length位和后length位
     */
    public static String sensitive(final String value, final int length) {
        return mask(value, length, length);
    }

    /**
     * 保留前left位和后right位，其余替换为*；长度不超过保留位数时全部替换
     */
    private static String mask(final String value, final int left, final int right) {
        if (StringUtils.isEmpty(value)) {
            // Null and empty strings are returned as they are.
            return value;
        }
        int length = value.length();
        if (length <= left + right) {
            // Example: mobile("12345") has length 5, which is not more than 3+4, so it becomes
            // five asterisks with nothing shown.
            return StringUtils.repeat(MASK, length);
        }
        // Example: an 11-character mobile number shows 3 characters, then 4 asterisks, then 4
        // characters.
        return value.substring(0, left) + StringUtils.repeat(MASK, length - left - right) + value.substring(length - right);
    }
}
