package ink.huaxun.core.converter;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import ink.huaxun.core.enumeration.BaseEnum;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * 枚举类型反序列化
 *
 */
public class EnumDeserializer extends JsonDeserializer<BaseEnum> {

    @Override
    public BaseEnum deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        // One deserializer serves every BaseEnum, so the target enum class has to be read from the
        // field being filled.
        Class<?> enumClass = getEnumClass(jsonParser);
        if (enumClass == null) {
            return null;
        }
        // Blank text, such as "" or "  ", gives null rather than an error.
        String value = getValue(jsonParser);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return getBaseEnum(enumClass, value);
    }

    /**
     * 获取枚举的class
     */
    private Class<?> getEnumClass(JsonParser jsonParser) {
        String currentName;
        try {
            currentName = jsonParser.currentName();
        } catch (IOException e) {
            return null;
        }
        Object currentValue = jsonParser.getCurrentValue();
        // Inside a list, the current value is the collection itself, so the field name and owner
        // come from the parent context.
        if (currentValue instanceof Collection) {
            JsonStreamContext parsingContext = jsonParser.getParsingContext();
            JsonStreamContext parent = parsingContext.getParent();
            currentName = parent.getCurrentName();
            currentValue = parent.getCurrentValue();
        }
        return getEnumClass(currentName, currentValue);
    }

    /**
     * 反射获取枚举的类类型
     */
    private Class<?> getEnumClass(String currentName, Object currentValue) {
        // The field is looked up on the owner's class and then on its superclasses, so an
        // inherited field is found too.
        Field field = FieldUtils.getField(currentValue.getClass(), currentName, true);
        if (field == null) {
            return null;
        }
        Type genericType = field.getGenericType();
        if (genericType instanceof ParameterizedType) {
            // For List<X>, the first type argument X is taken as the enum class.
            genericType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
        }
        return (Class<?>) genericType;
    }

    /**
     * 获取枚举
     * @param enumClass class of enum
     * @param value 枚举值
     */
    static BaseEnum getBaseEnum(Class<?> enumClass, String value) {
        BaseEnum[] baseEnums = (BaseEnum[]) enumClass.getEnumConstants();
        for (BaseEnum e : baseEnums) {
            // Matching on getValue() is exact and case-sensitive; if no constant matches, the
            // result is null.
            if (e.getValue().equals(value)) {
                return e;
            }
        }
        return null;
    }

    private String getValue(JsonParser jsonParser) throws IOException {
        // The whole node is read as text, so both the number 2 and the string "2" match a value
        // of "2". A read error fails the request rather than leaving the field null.
        JsonNode node = jsonParser.getCodec().readTree(jsonParser);
        return node.asText();
    }
}
