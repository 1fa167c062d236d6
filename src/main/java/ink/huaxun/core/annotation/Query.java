package ink.huaxun.core.annotation;

import ink.huaxun.core.enumeration.QueryEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 需要自动查询的字段注解
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    /**
     * 查询枚举
     */
    QueryEnum type();

    /**
     * 字段按and还是or方式组合，默认AND方式
     */
    String relevance() default "";
}
