/*
 * Masks String values during Jackson serialization. Jackson first calls createContextual for each
 * property. That method reads the Sensitive annotation and returns a configured instance, or falls
 * back to the normal serializer. serialize then chooses the DataDesUtil routine from the stored
 * type.
 */
package ink.huaxun.core.converter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;

import ink.huaxun.core.annotation.Sensitive;
import ink.huaxun.core.enumeration.SensitiveType;
import ink.huaxun.util.DataDesUtil;

import java.io.IOException;

public class SensitiveSerialize extends JsonSerializer<String> implements ContextualSerializer {

    /**
     * Length passed to DataDesUtil.sensitive for ETC when custom is false, so the annotation's
     * length is ignored unless custom is set.
     */
    private static final int DEFAULT_LENGTH = 2;

    private SensitiveType type;

    private int length;

    private boolean custom;

    public SensitiveSerialize(final SensitiveType type, final boolean custom, final int length) {
        this.type = type;
        this.length = length;
        this.custom = custom;
    }

    /**
     * Instantiated by the annotation with type left null, so it has to pass through
     * createContextual before serialize runs.
     */
    public SensitiveSerialize() {
    }

    @Override
    public void
    serialize(final String value, final JsonGenerator jsonGenerator, final SerializerProvider serializerProvider)
            throws IOException {

        switch (type) {
            case CHINESE_NAME:
                jsonGenerator.writeString(DataDesUtil.chineseNameLeft(value));
                break;
            case ID_CARD:
                jsonGenerator.writeString(DataDesUtil.idCard(value));
                break;
            case MOBILE:
                jsonGenerator.writeString(DataDesUtil.mobile(value));
                break;
            case ADDRESS:
                jsonGenerator.writeString(DataDesUtil.address(value));
                break;
            case EMAIL:
                jsonGenerator.writeString(DataDesUtil.email(value));
                break;
            case BANK_CARD:
                jsonGenerator.writeString(DataDesUtil.bankCard(value));
                break;
            case ETC:
                // With custom false and length 5, DEFAULT_LENGTH of 2 is passed instead of 5.
                jsonGenerator.writeString(DataDesUtil.sensitive(value, custom ? length : DEFAULT_LENGTH));
                break;
            default:
                break;
        }
    }

    @Override
    public JsonSerializer<?> createContextual(final SerializerProvider serializerProvider, final BeanProperty beanProperty)
            throws JsonMappingException {

        // Without a property there is no annotation to read, so the provider's null-value
        // serializer is returned.
        if (beanProperty == null) {
            return serializerProvider.findNullValueSerializer(null);
        }
        JavaType type = beanProperty.getType();
        // Properties that are not String keep their usual serializer, because masking only handles
        // strings.
        if (type.getRawClass() != String.class) {
            return serializerProvider.findValueSerializer(type, beanProperty);
        }
        Sensitive sensitive = beanProperty.getAnnotation(Sensitive.class);
        if (sensitive == null) {
            // Falls back to an annotation found in the property's context, such as one on the
            // enclosing class.
            sensitive = beanProperty.getContextAnnotation(Sensitive.class);
        }
        if (sensitive == null) {
            return serializerProvider.findValueSerializer(type, beanProperty);
        }

        return new SensitiveSerialize(sensitive.value(), sensitive.custom(), sensitive.length());
    }
}
