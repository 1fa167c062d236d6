/*
 * Reflection helpers for join queries. One resolves an entity's table name from @TableName or from
 * its class name; the other lists the fields that carry a given annotation, in EntityUtil's
 * subclass-first order.
 */
package ink.huaxun.core.util;

import com.baomidou.mybatisplus.annotation.TableName;

import ink.huaxun.util.HumpUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 连接查询工具类
 *
 */
public class JoinQueryUtil {

    /**
     * 实体对应的表名：@TableName的值，否则为类名的下划线形式
     */
    public static String getEntityTableName(final Class<?> clazz) {
        TableName tableName = clazz.getAnnotation(TableName.class);
        // A blank annotation value falls back to the class name.
        if (tableName != null && StringUtils.isNotBlank(tableName.value())) {
            return tableName.value();
        }
        // Example: DeptUser becomes deptUser and then dept_user; uncapitalising first avoids a
        // leading underscore.
        return HumpUtil.underscoreName(StringUtils.uncapitalize(clazz.getSimpleName()));
    }

    /**
     * 带有该注解的字段（含父类字段，顺序同EntityUtil）
     */
    public static List<Field> extractFields(final Class<?> clazz, final Class<? extends Annotation> annotation) {
        List<Field> fields = new ArrayList<>();
        for (Field field : EntityUtil.getFields(clazz)) {
            if (field.isAnnotationPresent(annotation)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
