/*
 * Enums exchanged by their getValue string, which EnumDeserializer matches against incoming JSON;
 * output is written in object shape.
 */
package ink.huaxun.core.enumeration;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import ink.huaxun.core.converter.EnumDeserializer;

/**
 * 枚举基类
 *
 */
@JsonDeserialize(using = EnumDeserializer.class)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public interface BaseEnum {
    String getValue();
}
