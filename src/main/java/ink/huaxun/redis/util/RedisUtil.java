/*
 * Exposes the Spring-managed RedisTemplate through static methods. The constructor stores the
 * injected template in a static field, so get works only after Spring has created this component.
 */
package ink.huaxun.redis.util;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis工具类，使用Spring Boot配置的RedisTemplate
 *
 */
@Component
public class RedisUtil {

    private static RedisTemplate<Object, Object> redisTemplate;

    public RedisUtil(final RedisTemplate<Object, Object> redisTemplate) {
        RedisUtil.redisTemplate = redisTemplate;
    }

    /**
     * 获取键对应的值，不存在时返回null
     */
    public static Object get(final String key) {
        return redisTemplate.opsForValue().get(key);
    }
}
