/*
 * Builds and runs left-join list queries for entities whose fields carry join bindings.
 * buildSqlForList takes the wrapper's select list and WHERE fragment and keeps one joiner per
 * alias. It emits a LEFT JOIN subquery per joined table, preceded by its middle table when one
 * exists, and each subquery selects only the columns the statement references. queryList sets the
 * main entity class, runs the mapper's map-returning query and converts each row with the
 * application ObjectMapper.
 */
package ink.huaxun.core.query;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import ink.huaxun.core.constant.QueryConstant;
import ink.huaxun.core.enumeration.DelFlag;
import ink.huaxun.core.mapper.DynamicBaseMapper;
import ink.huaxun.core.reflect.JoinQueryWrapper;
import ink.huaxun.util.HumpUtil;
import ink.huaxun.util.SpringContextUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.annotations.Param;

/**
 * 连接查询：由@BindQuery生成LEFT JOIN语句并执行
 *
 */
public class JoinCondition {

    /**
     * QueryBuilder写出的查询项"列~ as '别名'"中的列部分
     */
    private static final Pattern SELECT_COLUMN = Pattern.compile("([\\w.]+)~");

    /**
     * 生成列表查询语句，条件值仍为MyBatis参数
     */
    public static <T> String buildSqlForList(@Param("ew") final QueryWrapper<T> wrapper) {
        // The caller must pass a JoinQueryWrapper; any other QueryWrapper fails here with
        // ClassCastException.
        JoinQueryWrapper<T> joinWrapper = (JoinQueryWrapper<T>) wrapper;
        String notDeleted = QueryConstant.DEL_FLAG + " = " + DelFlag.NORMAL.getValue();
        String select = select(wrapper.getSqlSelect());
        String condition = wrapper.getExpression().getNormal().getSqlSegment();
        Map<String, Joiner> joiners = new LinkedHashMap<>();
        // Gathers every fragment that may mention a joined alias (the select list, the condition
        // and each ON clause), so that join() can find the columns each subquery must expose.
        StringBuilder text = new StringBuilder(select).append(' ').append(condition);
        for (Joiner joiner : joinWrapper.getAnnotationJoiners()) {
            // putIfAbsent keeps the first joiner for each alias, so two fields bound through the
            // same alias produce one join; joiners with a blank join table are skipped.
            if (StringUtils.isNotBlank(joiner.getJoin()) && joiners.putIfAbsent(joiner.getAlias(), joiner) == null) {
                text.append(' ').append(joiner.getOnSegment()).append(' ').append(StringUtils.defaultString(joiner.getMiddleTableOnSegment()));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(select)
                .append(" FROM ").append(joinWrapper.getEntityTable()).append(" self");
        for (Joiner joiner : joiners.values()) {
            if (joiner.getMiddleTable() != null) {
                // The middle-table subquery gets no delete filter; only the joined entity table is
                // limited to undeleted rows.
                sql.append(join(joiner.getMiddleTable(), joiner.getMiddleTableAlias(), text, ""))
                        .append(" ON ").append(joiner.getMiddleTableOnSegment());
            }
            sql.append(join(joiner.getJoin(), joiner.getAlias(), text, " WHERE " + notDeleted))
                    .append(" ON ").append(joiner.getOnSegment());
        }
        // The main table's delete filter is always applied, and the caller's condition is appended
        // after AND only when it is not blank.
        sql.append(" WHERE self.").append(notDeleted);
        if (StringUtils.isNotBlank(condition)) {
            sql.append(" AND ").append(condition);
        }
        return sql.toString();
    }

    /**
     * 连接表只取语句中用到的列，主表的列因此不会与之重名，排序列无需前缀
     */
    private static String join(final String table, final String alias, final CharSequence text, final String where) {
        Set<String> columns = new LinkedHashSet<>();
        // Example: alias d with text containing d.name, d.id and d.name again yields the columns
        // name and id, each once, in first-seen order.
        Matcher matcher = Pattern.compile("\\b" + alias + "\\.(\\w+)").matcher(text);
        while (matcher.find()) {
            columns.add(matcher.group(1));
        }
        return " LEFT JOIN (SELECT " + String.join(", ", columns) + " FROM " + table + where + ") " + alias;
    }

    private static String select(final String sqlSelect) {
        Matcher matcher = SELECT_COLUMN.matcher(sqlSelect);
        StringBuffer select = new StringBuffer();
        while (matcher.find()) {
            // Example: the item deptName~ as 'deptName' becomes dept_name as 'deptName'; only the
            // part before ~ is converted and the rest is copied through.
            matcher.appendReplacement(select, HumpUtil.underscoreName(matcher.group(1)));
        }
        return matcher.appendTail(select).toString();
    }

    /**
     * 执行连接查询，每行按别名（实体的字段名）转为实体
     */
    public static <T> List<T> queryList(final JoinQueryWrapper<T> wrapper, final Class<?> entityClass) {
        wrapper.setMainEntityClass((Class<T>) entityClass);
        List<Map<String, Object>> rows = SpringContextUtil.getBean(DynamicBaseMapper.class).queryForList(wrapper);
        ObjectMapper objectMapper = SpringContextUtil.getBean(ObjectMapper.class);
        List<T> list = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            list.add((T) objectMapper.convertValue(row, entityClass));
        }
        return list;
    }
}
