/*
 * Exercises joined queries declared with @BindQuery on Employee, both over HTTP list requests and
 * directly through the library's wrapper and SQL builders. The HTTP test filters, pages and sorts
 * on columns that come from joined tables. The parsing test checks the ON segments derived from
 * the condition strings. The SQL test checks the select list, the middle-table join and that
 * filter values stay bound parameters. The last test shows that wrappers without joins still work
 * with a plain mapper and bind enum conditions by value. Each test runs in a rolled-back
 * transaction.
 */
package ink.huaxun.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import ink.huaxun.core.annotation.Query;
import ink.huaxun.core.enumeration.DelFlag;
import ink.huaxun.core.enumeration.QueryEnum;
import ink.huaxun.core.query.JoinCondition;
import ink.huaxun.core.query.Joiner;
import ink.huaxun.core.query.QueryBuilder;
import ink.huaxun.core.reflect.EntityToQuery;
import ink.huaxun.core.reflect.JoinQueryWrapper;
import ink.huaxun.example.entity.Dept;
import ink.huaxun.example.entity.Employee;
import ink.huaxun.example.mapper.DeptMapper;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * @BindQuery连接查询（作业7）
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class JoinQueryTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    DeptMapper deptMapper;

    @Test
    void listFillsFiltersPagesAndSortsJoinedColumns() throws Exception {
        // Three filters combine here: deptName and roleName are LIKE conditions on joined columns
        // and age is a GE condition, so only one employee matches.
        mvc.perform(get("/employee").param("deptName", "研发").param("roleName", "开发").param("age", "30"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.list[0].name").value("张三丰"))
                .andExpect(jsonPath("$.data.list[0].deptName").value("研发部"))
                .andExpect(jsonPath("$.data.list[0].roleName").value("开发"));
        // 钱七的部门和角色已删除：仍列出，连接列为空；已删除的孙八不列出
        mvc.perform(get("/employee").param("size", "2").param("number", "1").param("column", "createTime").param("order", "desc"))
                .andExpect(jsonPath("$.data.total").value(6))
                .andExpect(jsonPath("$.data.list[*].name").value(Matchers.contains("钱七", "赵六")))
                .andExpect(jsonPath("$.data.list[0].deptName").doesNotExist())
                .andExpect(jsonPath("$.data.list[0].roleName").doesNotExist());
        // A roleName filter that matches no joined row gives a total of zero, so a condition on a
        // joined column drops unmatched employees instead of keeping them with empty columns.
        mvc.perform(get("/employee").param("roleName", "旧角色")).andExpect(jsonPath("$.data.total").value(0));
    }

    @Test
    void conditionsParseDirectlyAndThroughMiddleTable() {
        // The joiners come back in field declaration order, deptName first and then roleName; each
        // joined entity gets its own alias r1, r2 and the main table is self.
        List<Joiner> joiners = JoinQueryWrapper.getBindQueryAnnos(Employee.class);
        Joiner dept = joiners.get(0);
        // The this. prefix becomes self. and the bare id becomes the Dept alias, so no middle
        // table is involved.
        assertEquals("self.dept_id=r1.id", dept.getOnSegment());
        assertNull(dept.getMiddleTable());
        Joiner role = joiners.get(1);
        // In the role condition, the qualified table other than this becomes the middle table: the
        // first half joins self to the middle alias r2m and the second joins r2m to the role alias
        // r2.
        assertEquals("employee_role", role.getMiddleTable());
        assertEquals("self.id=r2m.employee_id", role.getMiddleTableOnSegment());
        assertEquals("r2m.role_id=r2.id", role.getOnSegment());
    }

    @Test
    void selectItemsBecomeUnderscoreColumnsAndValuesStayParameters() {
        Employee employee = new Employee();
        employee.setDeptName("研发");
        JoinQueryWrapper<Employee> wrapper = QueryBuilder.entityToWrapper(employee);
        // The main entity class is set before the SQL is built, because the select list is
        // generated from that class's fields.
        wrapper.setMainEntityClass(Employee.class);
        String sql = JoinCondition.buildSqlForList(wrapper);
        // Camel-case fields become underscore columns aliased back to the field name, and joined
        // fields are selected from their own alias.
        assertTrue(sql.contains("self.create_time as 'createTime'"), sql);
        assertTrue(sql.contains("r1.name as 'deptName'"), sql);
        // The middle table is joined as a subquery that selects only its two key columns.
        assertTrue(sql.contains("LEFT JOIN (SELECT role_id, employee_id FROM employee_role) r2m ON self.id=r2m.employee_id"), sql);
        // The LIKE value is referenced as a MyBatis parameter placeholder, so the literal search
        // text never appears in the SQL.
        assertTrue(sql.contains("r1.name LIKE #{ew.paramNameValuePairs."), sql);
        assertFalse(sql.contains("研发"), sql);
    }

    /**
     * 按删除标记过滤的部门
     */
    @Getter
    @Setter
    public static class DeptByFlag extends Dept {

        /**
         * This field is not a column; relevance points its EQ condition at del_flag instead of a
         * column named after the field.
         */
        @TableField(exist = false)
        @Query(type = QueryEnum.EQ, relevance = "del_flag")
        private DelFlag flag;
    }

    @Test
    void wrappersWithoutJoinReadAllColumnsAndBindEnumValues() {
        Dept dept = new Dept();
        dept.setName("研发");
        // A Dept has no @BindQuery fields, so its wrapper works with the ordinary selectList and
        // reads every column.
        List<Dept> depts = deptMapper.selectList(QueryBuilder.entityToWrapper(dept));
        assertEquals(1, depts.size());
        assertEquals("研发部", depts.get(0).getName());
        DeptByFlag byFlag = new DeptByFlag();
        byFlag.setFlag(DelFlag.NORMAL);
        // 条件值在生成SQL片段时才放入参数
        for (QueryWrapper<DeptByFlag> wrapper : Arrays.asList(EntityToQuery.converter(byFlag), QueryBuilder.entityToWrapper(byFlag))) {
            wrapper.getSqlSegment();
            // Both conversion paths bind the first generated parameter to the enum's value "0",
            // not to its constant name.
            assertEquals("0", wrapper.getParamNameValuePairs().get("MPGENVAL1"));
        }
    }
}
