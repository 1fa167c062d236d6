/*
 * Describes one join declared by a BindQuery-annotated entity field: the constructor fixes the
 * field name, the column to read, the joined table and an optional condition, and parse passes the
 * object to JoinConditionManager.parseJoinCondition. The alias, on-segment and middle-table fields
 * have no assignment here and are reached through the Lombok-generated accessors.
 */
package ink.huaxun.core.query;

import com.baomidou.mybatisplus.annotation.TableField;

import ink.huaxun.core.annotation.BindQuery;
import ink.huaxun.core.util.JoinQueryUtil;
import ink.huaxun.util.HumpUtil;

import java.io.Serializable;
import java.lang.reflect.Field;

import javax.lang.model.type.NullType;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class Joiner implements Serializable {
    private static final long serialVersionUID = -76100058283458472L;
    /**
     * 字段名
     */
    private String fieldName;
    /**
     * 查询字段名
     */
    private String columnName;
    /**
     * 连接条件
     */
    private String condition;
    /**
     * 与哪张表关联
     */
    private String join;
    /**
     * 别名
     */
    private String alias;
    /**
     * on表达式
     */
    private String onSegment;
    /**
     * 如果是多对多是中间表表名
     */
    private String middleTable;

    /**
     * 如果是多对多中间表on表达式
     */
    private String middleTableOnSegment;

    public Joiner(Field field, BindQuery query) {
        this.fieldName = field.getName();
        // Column precedence: an explicit BindQuery field wins (underscored), then the TableField
        // value as written, then the field's own name underscored.
        if (StringUtils.isNotBlank(query.field())) {
           this.columnName = HumpUtil.underscoreName(query.field());
        } else if (field.isAnnotationPresent(TableField.class)) {
            this.columnName = field.getAnnotation(TableField.class).value();
        } else if (StringUtils.isBlank(this.columnName)) {
            this.columnName = HumpUtil.underscoreName(field.getName());
        }
        // NullType in entity() means there is no target entity, so join stays null here.
        if (!NullType.class.equals(query.entity())) {
            this.join = JoinQueryUtil.getEntityTableName(query.entity());
        }
        if (StringUtils.isNotBlank(query.condition())) {
            this.condition = query.condition();
        }
    }

    public String getMiddleTableAlias() {
        // A middle table and an alias are both required; for example, alias t1 gives t1m,
        // otherwise the result is null.
        if (this.middleTable != null && this.alias != null) {
            return this.alias + "m";
        } else {
            return null;
        }
    }

    public void parse() {
        JoinConditionManager.parseJoinCondition(this);
    }
}
