/*
 * Converts request parameter strings into any BaseEnum subtype. Each target type gets a lambda
 * that returns null for blank input and otherwise hands the text to EnumDeserializer.getBaseEnum,
 * then casts the result to the requested type.
 */
package ink.huaxun.core.converter;

import ink.huaxun.core.enumeration.BaseEnum;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.converter.ConverterFactory;

/**
 * 请求参数字符串转枚举，按枚举的value匹配
 *
 */
public class StringToEnumConverterFactory implements ConverterFactory<String, BaseEnum> {

    @Override
    public <T extends BaseEnum> Converter<String, T> getConverter(final Class<T> targetType) {
        return source -> {
            if (StringUtils.isBlank(source)) {
                return null;
            }
            return targetType.cast(EnumDeserializer.getBaseEnum(targetType, source));
        };
    }
}
