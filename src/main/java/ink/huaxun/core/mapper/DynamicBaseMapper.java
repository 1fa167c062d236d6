/*
 * MyBatis mapper whose one query takes its SQL from JoinCondition.buildSqlForList and returns each
 * row as a column-to-value map.
 */
package ink.huaxun.core.mapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import ink.huaxun.core.query.JoinCondition;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

@Mapper
public interface DynamicBaseMapper {

    /**
     * The wrapper is bound as ew, the parameter name MyBatis-Plus uses for wrappers.
     */
    @SelectProvider(type = JoinCondition.class, method = "buildSqlForList")
    <T> List<Map<String, Object>> queryForList(@Param("ew") QueryWrapper<T> entityWrapper);

}
