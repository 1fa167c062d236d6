/*
 * Returns the principal of the Shiro subject bound to the current thread, and uses it as the
 * current user id.
 */
package ink.huaxun.util;

import org.apache.shiro.SecurityUtils;

/**
 * 当前用户工具类
 *
 */
public class UserUtil {

    /**
     * 当前用户id：Shiro当前主体的principal
     */
    public static Object getId() {
        return SecurityUtils.getSubject().getPrincipal();
    }
}
