/*
 * Collects declared fields by reflection, from the given class up through each superclass and
 * stopping before Object, so private and inherited fields are all included.
 */
package ink.huaxun.core.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 实体工具类
 *
 */
public class EntityUtil {

    /**
     * 获取类及其父类的全部字段，本类的字段在前
     */
    public static Field[] getFields(final Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields.toArray(new Field[0]);
    }
}
