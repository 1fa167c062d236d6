/*
 * Deserialises JSON text with the ObjectMapper bean obtained through SpringContextUtil, so the
 * Spring context must be running. Blank text and parse errors both return null, which callers
 * cannot tell apart from a JSON null.
 */
package ink.huaxun.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON工具类，使用应用的ObjectMapper
 *
 */
public class JsonUtil {

    /**
     * 解析JSON文本，空白或格式错误时返回null
     */
    public static <T> T parse(final String text, final Class<T> type) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return SpringContextUtil.getBean(ObjectMapper.class).readValue(text, type);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
