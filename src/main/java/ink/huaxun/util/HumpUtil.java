/*
 * Converts identifiers between camelCase and underscore form one character at a time, with no
 * special handling of digits or acronyms.
 */
package ink.huaxun.util;

/**
 * 驼峰与下划线命名转换
 *
 */
public class HumpUtil {

    private static final char UNDERSCORE = '_';

    /**
     * 驼峰转下划线：deptName -> dept_name
     */
    public static String underscoreName(final String name) {
        StringBuilder result = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Each uppercase letter becomes an underscore plus its lowercase form, so DeptName
            // gives _dept_name and URL gives _u_r_l.
            if (Character.isUpperCase(c)) {
                result.append(UNDERSCORE).append(Character.toLowerCase(c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * 下划线转驼峰：dept_name -> deptName
     */
    public static String camelCaseName(final String name) {
        StringBuilder result = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == UNDERSCORE) {
                // Underscores are dropped and only raise the next character; consecutive
                // underscores collapse into one, and a trailing underscore is lost.
                upper = true;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }
}
