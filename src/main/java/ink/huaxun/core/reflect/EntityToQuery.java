/*
 * Turns a query entity and an optional data scope into a MyBatis-Plus QueryWrapper. Data-scope
 * conditions are built first from the current user's access record in Redis, and a null from that
 * step means no data is visible and is passed back as null. The entity's conditions are then
 * appended to the same wrapper. Each instance field carrying @Query is read through its public
 * getter, skipped when null or blank, reduced to its value if it is a BaseEnum, and turned into a
 * condition by the annotation's type.
 */
package ink.huaxun.core.reflect;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import ink.huaxun.core.annotation.Query;
import ink.huaxun.core.enumeration.BaseEnum;
import ink.huaxun.core.enumeration.QueryEnum;
import ink.huaxun.core.util.EntityUtil;
import ink.huaxun.purview.vo.DataAccess;
import ink.huaxun.purview.vo.DataScope;
import ink.huaxun.redis.util.RedisUtil;
import ink.huaxun.util.HumpUtil;
import ink.huaxun.util.SpringContextUtil;
import ink.huaxun.util.UserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

public class EntityToQuery {

    /**
     * Read once, when the class is first initialised, so the Spring context must already be
     * available by then.
     */
    private static final String USER_ID_KEY = SpringContextUtil.getBean(Environment.class).getProperty("redis.user-id", "");

    private static final String SEPARATOR = ",";

    private static final String GET = "get";

    /**
     * Returns null when the scope step yields null, so callers must read null as no accessible
     * data, not as no filter.
     */
    public static <T> QueryWrapper<T> converter(final T entity, final DataScope dataScope) {
        QueryWrapper<T> dataScopeQuery = converter(dataScope);
        if (dataScopeQuery == null){
            return null;
        }
        return converter(entity, dataScopeQuery);
    }

    public static <T> QueryWrapper<T> converter(final T entity) {
        return converter(entity, new QueryWrapper<>());
    }

    /**
     * A null entity leaves the wrapper as given, so a scope-only query keeps its scope conditions.
     */
    private static <T> QueryWrapper<T> converter(final T entity, QueryWrapper<T> queryWrapper) {
        if (entity == null) {
            return queryWrapper;
        }
        Class<?> clazz = entity.getClass();
        Field[] fields = EntityUtil.getFields(clazz);
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Query query = field.getAnnotation(Query.class);
            if (query == null) {
                continue;
            }
            String fieldName = field.getName();
            String methodName = getMethodName(fieldName);
            Method method = getMethod(clazz, methodName);
            if (method == null) {
                continue;
            }
            Object value = invoke(method, entity);
            if (value == null) {
                continue;
            }
            // Blank strings such as "  " count as absent, so an empty form field adds no
            // condition.
            if ((value instanceof String) && StringUtils.isBlank(value.toString())) {
                continue;
            }
            value = converter(value.getClass(), value);
            queryWrapper = operate(queryWrapper, query, fieldName, value);
        }
        return queryWrapper;
    }

    public static <T> QueryWrapper<T> converter(final DataScope dataScope) {
        QueryWrapper<T> queryWrapper = new JoinQueryWrapper<>();
        if (dataScope == null) {
            return queryWrapper;
        }
        // The record is stored under USER_ID_KEY followed by the current user's id.
        DataAccess dataAccess = (DataAccess) RedisUtil.get(USER_ID_KEY + UserUtil.getId());
        if (dataAccess == null) {
            // Redis中没有当前用户的数据权限时，按无可访问的数据处理
            return null;
        }
        // Checked in order: full access adds no condition, organization ids win over a user id,
        // and a record with neither yields null.
        if (BooleanUtils.isTrue(dataAccess.getAll())) {
            return queryWrapper;
        }
        if (StringUtils.isNotBlank(dataAccess.getOrganizationIds())) {
            // For example "3,5" becomes in(organizationAlias, ["3", "5"]); the aliases from the
            // caller's DataScope are used as column names as given.
            String[] organizationIds = dataAccess.getOrganizationIds().split(SEPARATOR);
            List<String> organIds = new ArrayList<>(Arrays.asList(organizationIds));
            queryWrapper.in(dataScope.getOrganizationAlias(), organIds);
            return queryWrapper;
        }
        if (StringUtils.isNotBlank(dataAccess.getUserId())) {
            queryWrapper.eq(dataScope.getUserAlias(), dataAccess.getUserId());
            return queryWrapper;
        }
        return null;
    }

    /**
     * Reads one property the same way the builder does; the entity must be non-null, and a null or
     * blank value or a missing getter all give null.
     */
    public static <T> Object getValue(final T entity, final String fieldName) {
        String methodName = getMethodName(fieldName);
        Class<?> clazz = entity.getClass();
        Method method = getMethod(clazz, methodName);
        if (method == null) {
            return null;
        }
        Object value = invoke(method, entity);
        if (value == null) {
            return null;
        }
        if ((value instanceof String) && StringUtils.isBlank(value.toString())) {
            return null;
        }
        return converter(value.getClass(), value);
    }

    private static String getMethodName(final String fieldName) {
        return GET + StringUtils.capitalize(fieldName);
    }

    /**
     * Class.getMethod finds only public methods, inherited ones included, so a field without a
     * public getter is skipped without notice.
     */
    private static Method getMethod(final Class<?> clazz, final String methodName, final Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Object invoke(final Method method, final T entity, final Object... params) {
        try {
            return method.invoke(entity, params);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * A BaseEnum is replaced by its getValue() result, so that result rather than the enum
     * constant is bound into the condition.
     */
    private static Object converter(final Class<?> clazz, Object value) {
        if (BaseEnum.class.isAssignableFrom(clazz)) {
            value = ((BaseEnum) value).getValue();
        }
        return value;
    }

    private static <T> QueryWrapper<T> operate(final QueryWrapper<T> queryWrapper, final Query query, String fieldName, final Object value) {
        // A non-empty relevance replaces the field name before HumpUtil.underscoreName turns it
        // into the column.
        if (StringUtils.isNotEmpty(query.relevance())) {
            fieldName = query.relevance();
        }
        fieldName = HumpUtil.underscoreName(fieldName);
        if (query.type() == QueryEnum.IN) {
            // The value's string form is split on commas, e.g. "1,2" gives in(column, "1", "2");
            // the parts stay strings.
            final Object[] values = value.toString().split(SEPARATOR);
            return queryWrapper.in(fieldName, values);
        }
        if (query.type() == QueryEnum.IS_NULL) {
            return queryWrapper.isNull(fieldName);
        }
        if (query.type() == QueryEnum.IS_NOT_NULL) {
            return queryWrapper.isNotNull(fieldName);
        }
        // 按查询类型名反射调用条件方法 (condition, column, value)
        Method method = getMethod(queryWrapper.getClass().getSuperclass(), query.type().getValue(), boolean.class, Object.class, Object.class);
        // When no matching method exists, the field is dropped without error and the wrapper is
        // returned unchanged.
        if (method == null) {
            return queryWrapper;
        }
        // The condition flag is always true because empty values were filtered earlier; invocation
        // errors are swallowed too.
        invoke(method, queryWrapper, true, fieldName, value);
        return queryWrapper;
    }

}
