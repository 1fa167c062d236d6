/*
 * Marks a String property for masking; Jackson treats the bundled serializer annotation as if it
 * were placed on the property itself.
 */
package ink.huaxun.core.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import ink.huaxun.core.converter.SensitiveSerialize;
import ink.huaxun.core.enumeration.SensitiveType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义序列化类
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside //Jackson注解
@JsonSerialize(using = SensitiveSerialize.class) //指定序列化方法
public @interface Sensitive {

    SensitiveType value();

    boolean custom() default false;

    /**
     * Read only when custom is true; otherwise SensitiveSerialize uses its own default of 2.
     */
    int length() default 1;
}
