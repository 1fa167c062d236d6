/*
 * Reads the whole request body as a UTF-8 string. When the request is the RepeatableBodyFilter
 * wrapper, later readers still get the full body.
 */
package ink.huaxun.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StreamUtils;

/**
 * 请求工具类
 *
 */
public class HttpServletUtil {

    /**
     * 以UTF-8读取请求体
     */
    public static String getBodyString(final HttpServletRequest request) throws IOException {
        return StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
    }
}
