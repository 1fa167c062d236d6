/*
 * Turns a populated entity into a MyBatis-Plus query wrapper: each non-static field with a value
 * and a Query annotation becomes a condition, and select expressions are gathered for joined or
 * self-prefixed columns. When JoinConditionManager reports a join for the entity's BindQuery
 * fields, a JoinQueryWrapper built from those field names replaces the incoming wrapper, and
 * columns get a joiner alias or the self prefix. With a DataScope, the base wrapper comes from
 * EntityToQuery.converter, and on the join path joinConverter restricts rows using the user's
 * DataAccess cached in Redis.
 */
package ink.huaxun.core.query;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import ink.huaxun.core.annotation.BindQuery;
import ink.huaxun.core.annotation.Query;
import ink.huaxun.core.reflect.EntityToQuery;
import ink.huaxun.core.reflect.JoinQueryWrapper;
import ink.huaxun.core.util.EntityUtil;
import ink.huaxun.purview.vo.DataAccess;
import ink.huaxun.purview.vo.DataScope;
import ink.huaxun.redis.util.RedisUtil;
import ink.huaxun.util.HumpUtil;
import ink.huaxun.util.SpringContextUtil;
import ink.huaxun.util.UserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;

/**
 * 查询条件构造器
 */
public class QueryBuilder {

    /**
     * Redis key prefix, read once from the redis.user-id property (empty by default) when the
     * class is initialised; joinConverter appends the current user id to it.
     */
    private static final String USER_ID_KEY = SpringContextUtil.getBean(Environment.class).getProperty("redis.user-id", "");

    private static final String SEPARATOR = ",";

    public static <T> JoinQueryWrapper<T> entityToWrapper(T entity) {
        // No data scope is passed here, so joinConverter never runs on this path.
        return (JoinQueryWrapper<T>) QueryBuilder.entityToWrapper(entity, new JoinQueryWrapper<>(), null);
    }

    public static <T> JoinQueryWrapper<T> entityToWrapper(DataScope dataScope) {
        return (JoinQueryWrapper<T>) EntityToQuery.converter(dataScope);
    }

    public static <T> JoinQueryWrapper<T> entityToWrapper(T entity, DataScope dataScope) {
        QueryWrapper<T> queryWrapper =  QueryBuilder.entityToWrapper(dataScope);
        // A null base wrapper from the converter is passed straight back without reading the
        // entity.
        if (queryWrapper == null) {
            return null;
        }
        return (JoinQueryWrapper<T>) entityToWrapper(entity, queryWrapper, dataScope);
    }

    private static <T> QueryWrapper<T> entityToWrapper(T entity, QueryWrapper<T> queryWrapper, DataScope dataScope) {
        // A null entity leaves the given wrapper untouched, with no select list.
        if (entity == null) {
            return queryWrapper;
        }
        Class<?> clazz = entity.getClass();
        Field[] fields = EntityUtil.getFields(clazz);
        Collection<String> fieldNames = new ArrayList<>();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                BindQuery bindQuery = field.getAnnotation(BindQuery.class);
                if (bindQuery != null) {
                    fieldNames.add(field.getName());
                }
            }
        }
        // On the join path the incoming wrapper, including one from EntityToQuery.converter, is
        // replaced, and joinConverter then adds the data-scope conditions to the new one.
        boolean hasJoinTable = JoinConditionManager.hasJoinTable(entity, fieldNames);
        if (hasJoinTable) {
            queryWrapper = new JoinQueryWrapper<>(entity.getClass(), fieldNames);
            if (dataScope != null) {
                joinConverter((JoinQueryWrapper<T>) queryWrapper, dataScope);
            }
        }
        List<String> columnNames = new ArrayList<>();
        setAliasAndValue(queryWrapper, hasJoinTable, entity, fields, columnNames);
        queryWrapper.select(columnNames.toArray(ArrayUtils.EMPTY_STRING_ARRAY));
        return queryWrapper;
    }

    /**
     * Falls back in this order: BindQuery field in camel case; then Query relevance or the
     * TableField value when both TableField and Query are present; then the field name in camel
     * case. A BindQuery with a blank field also falls back to the field name.
     */
    public static String getColumnName(Field field) {
        String columnName = null;
        if (field.isAnnotationPresent(BindQuery.class)) {
            columnName = field.getAnnotation(BindQuery.class).field();
            if (StringUtils.isNotBlank(columnName)) {
                columnName = HumpUtil.camelCaseName(columnName);
            }
        } else if (field.isAnnotationPresent(TableField.class) && field.isAnnotationPresent(Query.class)) {
            Query query = field.getAnnotation(Query.class);
            if (StringUtils.isNotBlank(query.relevance())) {
                columnName = query.relevance();
            } else {
                columnName = field.getAnnotation(TableField.class).value();
            }
        }
        return StringUtils.isNotBlank(columnName) ? columnName : HumpUtil.camelCaseName(field.getName());
    }

    private static <T> void setAliasAndValue(QueryWrapper<T> queryWrapper, boolean hasJoinTable, T entity, Field[] fields, List<String> columnNames) {
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                // 静态变量不处理
                continue;
            }
            Query query = field.getAnnotation(Query.class);
            BindQuery bindQuery = field.getAnnotation(BindQuery.class);
            TableField tableField = field.getAnnotation(TableField.class);
            final String fieldName = field.getName();
            final Object value = EntityToQuery.getValue(entity, fieldName);
            String columnName = getColumnName(field);
            String alias = null;
            if (bindQuery != null) {
                Joiner joiner = JoinConditionManager.getJoiner(entity.getClass(), fieldName);
                if (joiner != null && StringUtils.isNotBlank(joiner.getJoin())) {
                    // For example, joiner alias t1, column name and field userName give column
                    // t1.name and the select text "t1.name~ as 'userName'".
                    columnName = joiner.getAlias() + "." + joiner.getColumnName();
                    alias = joiner.getAlias() + "." + joiner.getColumnName() + "~ as '" + fieldName + "'";
                } else {
                    // 自关联
                    alias = "self." + columnName + "~ as '" + columnName + "'";
                    columnName = "self." + columnName;
                }
            } else if (hasJoinTable) {
                // Plain fields get the self prefix only when a join exists, so queries without a
                // join keep bare column names.
                alias = "self." + columnName + "~ as '" + columnName + "'";
                columnName = "self." + columnName;
            }
            // A column is selected only when TableField and BindQuery are both present or both
            // absent and it has an alias (without a join none is selected, so all columns are read),
            // yet a condition is still added for every non-static field.
            if (tableField != null && bindQuery != null) {
                columnNames.add(alias);
            } else if (tableField == null && bindQuery == null && alias != null) {
                columnNames.add(alias);
            }
            setValueAndCondition(queryWrapper, value, query, columnName);
        }
    }

    private static <T> void setValueAndCondition(QueryWrapper<T> queryWrapper, Object value, Query query, String columnName) {
        if (value == null) {
            return;
        }
        if (query == null) {
            return;
        }
        switch (query.type()) {
            case EQ:
                queryWrapper.eq(HumpUtil.underscoreName(columnName), value);
                break;
            case IN:
                // A non-empty relevance replaces the whole column, dropping any alias or self
                // prefix passed in by the caller.
                if (StringUtils.isNotEmpty(query.relevance())) {
                    columnName = query.relevance();
                }
                // The value's text is split on commas into strings, whatever the field's type; for
                // example, 1,2,3 becomes "1", "2", "3".
                Object[] values = value.toString().split(SEPARATOR);
                queryWrapper.in(HumpUtil.underscoreName(columnName), values);
                break;
            case LIKE:
                queryWrapper.like(HumpUtil.underscoreName(columnName), value);
                break;
            case GT:
                queryWrapper.gt(HumpUtil.underscoreName(columnName), value);
                break;
            case GE:
                queryWrapper.ge(HumpUtil.underscoreName(columnName), value);
                break;
            case LT:
                queryWrapper.lt(HumpUtil.underscoreName(columnName), value);
                break;
            case LE:
                queryWrapper.le(HumpUtil.underscoreName(columnName), value);
                break;
            // Any other Query type adds no condition.
            default:
                break;
        }
    }

    /**
     * 连接自动条件注入
     */
    public static <T> void joinConverter(JoinQueryWrapper<T> queryWrapper, DataScope dataScope) {
        if (dataScope == null) {
            return;
        }
        // Looks up the access rules cached for the current user under the configured prefix plus
        // the user id.
        DataAccess dataAccess = (DataAccess) RedisUtil.get(USER_ID_KEY + UserUtil.getId());
        // Full access adds no restriction.
        if (BooleanUtils.isTrue(dataAccess.getAll())) {
            return;
        }
        if (StringUtils.isNotBlank(dataAccess.getOrganizationIds())) {
            String[] organizationIds = dataAccess.getOrganizationIds().split(SEPARATOR);
            List<String> organIds = new ArrayList<>(Arrays.asList(organizationIds));
            // The same organization ids are applied both to the bare organization alias and to its
            // self-prefixed form.
            queryWrapper.in(dataScope.getOrganizationAlias(), organIds);
            queryWrapper.in("self." + dataScope.getOrganizationAlias(), organIds);
        } else if (StringUtils.isNotBlank(dataAccess.getUserId())){
            queryWrapper.eq("self." + dataScope.getUserAlias(), dataAccess.getUserId());
        }
    }

}
