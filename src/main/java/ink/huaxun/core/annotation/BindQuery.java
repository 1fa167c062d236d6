package ink.huaxun.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.type.NullType;

/**
 * 绑定查询
 *
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BindQuery {
    /**
     * 实体类与数据库对应的字段名
     */
    String field() default "";

    /**
     * 绑定的实体类
     */
    Class<?> entity() default NullType.class;

    /**
     * 查询的字段
     */
    String condition() default "";

    /**
     * 是否忽略查询，默认false
     */
    boolean ignore() default false;
}
