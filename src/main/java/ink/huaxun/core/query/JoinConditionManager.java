/*
 * Turns a binding's condition text into SQL ON fragments and answers lookups over an entity's join
 * bindings. parseJoinCondition splits the condition on AND and matches each comparison. It detects
 * a middle table from any table-qualified column, then rewrites each column to the self,
 * middle-table or joined alias. Finally it stores the joined and middle ON fragments on the Joiner
 * for JoinCondition to assemble.
 */
package ink.huaxun.core.query;

import ink.huaxun.core.reflect.JoinQueryWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 连接条件解析
 *
 */
public class JoinConditionManager {

    private static final String THIS = "this.";

    private static final String SELF = "self.";

    private static final String AND = " AND ";

    /**
     * Matches one comparison whose two sides are word characters and dots, such as this.dept_id =
     * id; quoted literals and function calls do not match.
     */
    private static final Pattern COMPARISON = Pattern.compile("\\s*([\\w.]+)\\s*(=|<>|!=|>=|<=|>|<)\\s*([\\w.]+)\\s*");

    /**
     * 解析@BindQuery的condition：this.列为主表列，无前缀的列为绑定实体的表列，表名.列为中间表列
     */
    public static void parseJoinCondition(final Joiner joiner) {
        List<Matcher> comparisons = new ArrayList<>();
        // AND is split case-insensitively; OR is not recognised, so a part containing it fails the
        // match and throws.
        for (String comparison : joiner.getCondition().split("(?i)\\s+and\\s+")) {
            Matcher matcher = COMPARISON.matcher(comparison);
            if (!matcher.matches()) {
                throw new IllegalArgumentException("无法解析的连接条件：" + joiner.getCondition());
            }
            comparisons.add(matcher);
            for (String column : new String[]{matcher.group(1), matcher.group(3)}) {
                // Any dotted column not starting with this. names the middle table; if several
                // different prefixes occur, the last one seen wins.
                if (column.contains(".") && !column.startsWith(THIS)) {
                    joiner.setMiddleTable(StringUtils.substringBefore(column, "."));
                }
            }
        }
        List<String> onSegments = new ArrayList<>();
        List<String> middleOnSegments = new ArrayList<>();
        for (Matcher matcher : comparisons) {
            String left = matcher.group(1);
            String right = matcher.group(3);
            // Example with alias d: this.dept_id = id becomes self.dept_id=d.id.
            String segment = column(joiner, left) + matcher.group(2) + column(joiner, right);
            // 两侧都不是绑定实体的列时，属于中间表的on表达式
            if (joiner.getMiddleTable() != null && left.contains(".") && right.contains(".")) {
                middleOnSegments.add(segment);
            } else {
                onSegments.add(segment);
            }
        }
        joiner.setOnSegment(String.join(AND, onSegments));
        if (!middleOnSegments.isEmpty()) {
            joiner.setMiddleTableOnSegment(String.join(AND, middleOnSegments));
        }
    }

    private static String column(final Joiner joiner, final String column) {
        if (column.startsWith(THIS)) {
            return SELF + column.substring(THIS.length());
        }
        if (column.contains(".")) {
            // Only the text after the first dot is kept, and the table prefix is replaced by the
            // middle-table alias.
            return joiner.getMiddleTableAlias() + "." + StringUtils.substringAfter(column, ".");
        }
        return joiner.getAlias() + "." + column;
    }

    /**
     * 实体类的指定字段中是否有绑定到其他实体表的字段
     */
    public static boolean hasJoinTable(final Object entity, final Collection<String> fieldNames) {
        // Stops at the first listed field whose binding has a non-blank join table; an empty field
        // list yields false.
        for (Joiner joiner : JoinQueryWrapper.getAnnotationJoiners(entity.getClass(), fieldNames)) {
            if (StringUtils.isNotBlank(joiner.getJoin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取字段的连接信息，没有则返回null
     */
    public static Joiner getJoiner(final Class<?> clazz, final String fieldName) {
        // Compares exact field names and returns the first match, in the order getBindQueryAnnos
        // yields them.
        for (Joiner joiner : JoinQueryWrapper.getBindQueryAnnos(clazz)) {
            if (joiner.getFieldName().equals(fieldName)) {
                return joiner;
            }
        }
        return null;
    }
}
