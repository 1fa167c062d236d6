/*
 * Integration tests that drive the employee and dept endpoints through MockMvc, and the service
 * layer directly, against seeded rows. They check paging, filtering, sorting, validation messages,
 * duplicate handling and logical deletes. Each test runs in a transaction that is rolled back, so
 * inserts, edits and deletes do not leak into other tests, which all rely on the same seeded data.
 */
package ink.huaxun.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ink.huaxun.core.enumeration.OrderEnum;
import ink.huaxun.core.vo.Sort;
import ink.huaxun.example.entity.Employee;
import ink.huaxun.example.service.EmployeeService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基础CRUD：分页列表、获取、新增、修改、删除与服务层调用（作业1至6）
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class CrudTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    EmployeeService employeeService;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Sends the given request with a JSON content type and the given body.
     */
    private ResultActions json(final org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request, final String body) throws Exception {
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void pageListFiltersPagesAndSorts() throws Exception {
        // deptId=1 and age=35 together match exactly one row.
        mvc.perform(get("/employee").param("deptId", "1").param("age", "35"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.list[0].name").value("王五"));
        // Page 2 of size 2, sorted by age descending: the total counts all 6 rows, while the list
        // holds only the third and fourth, both aged 30.
        mvc.perform(get("/employee").param("size", "2").param("number", "2").param("column", "age").param("order", "desc"))
                .andExpect(jsonPath("$.data.total").value(6))
                .andExpect(jsonPath("$.data.list[*].age").value(Matchers.contains(30, 30)));
        // 超过100条或缺少页码时回到每页10条第1页
        mvc.perform(get("/employee").param("size", "101").param("number", "3"))
                .andExpect(jsonPath("$.data.list.length()").value(6));
        // 含SQL关键字的排序列被忽略
        mvc.perform(get("/employee").param("column", "age;drop table employee").param("order", "asc"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.total").value(6));
        // 不是列名的排序列同样被忽略
        mvc.perform(get("/employee").param("column", "age desc").param("order", "asc"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.data.total").value(6));
        // The name filter matches a substring, so both departments containing the character come
        // back, in this order.
        mvc.perform(get("/dept").param("name", "部"))
                .andExpect(jsonPath("$.data.list[*].name").value(Matchers.contains("研发部", "市场部")));
    }

    @Test
    void getReturnsTheRow() throws Exception {
        // The department id is serialised under its camelCase field name deptId.
        mvc.perform(get("/employee/2")).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.name").value("李四"))
                .andExpect(jsonPath("$.data.deptId").value(2));
    }

    @Test
    void addValidatesDropsIdAndRefusesDuplicates() throws Exception {
        // The id 99 in the body is ignored on insert; the assertions below confirm the row got
        // another, generated id.
        json(post("/employee"), "{\"id\":99,\"name\":\"新人\",\"age\":20}")
                .andExpect(status().isOk()).andExpect(jsonPath("$.message").value("新增成功"));
        Long id = jdbcTemplate.queryForObject("select id from employee where name = '新人'", Long.class);
        assertNotEquals(99L, id);
        // A whitespace-only name fails validation with 400 and the empty-name message.
        json(post("/employee"), "{\"name\":\" \"}")
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("姓名不能为空"));
        // Inserting an existing name is refused with 500 and the duplicate-record message.
        json(post("/employee"), "{\"name\":\"李四\"}")
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value("数据库中已存在该记录"));
    }

    @Test
    void editValidatesAndNeedsId() throws Exception {
        json(put("/employee"), "{\"id\":2,\"name\":\"李四四\"}").andExpect(jsonPath("$.message").value("修改成功"));
        mvc.perform(get("/employee/2")).andExpect(jsonPath("$.data.name").value("李四四"));
        // An edit without an id still answers 200 but changes nothing; the count below confirms
        // that no row got this name.
        json(put("/employee"), "{\"name\":\"无主键\"}").andExpect(status().isOk());
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from employee where name = '无主键'", Integer.class));
        // An empty name is rejected on edit, as it is on insert.
        json(put("/employee"), "{\"id\":2,\"name\":\"\"}").andExpect(status().isBadRequest());
    }

    @Test
    void removeIsLogical() throws Exception {
        mvc.perform(delete("/employee/3")).andExpect(jsonPath("$.message").value("删除成功"));
        // A deleted row is no longer returned by get, so data is absent.
        mvc.perform(get("/employee/3")).andExpect(jsonPath("$.data").doesNotExist());
        mvc.perform(get("/employee")).andExpect(jsonPath("$.data.list[*].id").value(Matchers.not(Matchers.hasItem(3))));
        // The row is still in the table with a non-zero del_flag, which proves the delete was
        // logical.
        assertNotEquals(0L, jdbcTemplate.queryForObject("select del_flag from employee where id = 3", Long.class));
    }

    @Test
    void serviceListsSortsAndRemovesInBatch() {
        // The service list counts each employee once, giving 5, while the joined HTTP list reports
        // a total of 6.
        assertEquals(5, employeeService.getList().size());
        Sort byAge = new Sort();
        byAge.setColumn("age");
        byAge.setOrder(OrderEnum.DESC);
        // With age descending, the first row is the oldest employee.
        assertEquals("王五", employeeService.getSort(byAge).get(0).getName());
        Sort byDept = new Sort();
        byDept.setColumn("deptId");
        byDept.setOrder(OrderEnum.ASC);
        List<Employee> sorted = employeeService.getSort(Arrays.asList(byDept, byAge));
        // deptId ascending, then age descending, fixes the id order 4, 3, 1, 2, 5; the age sort
        // only breaks ties within a department.
        assertEquals(Arrays.asList(4L, 3L, 1L, 2L, 5L), sorted.stream().map(Employee::getId).collect(Collectors.toList()));
        employeeService.removeBatch(new Long[]{1L, 2L});
        // Batch removal of ids 1 and 2 leaves 3 of the 5 rows visible.
        assertEquals(3, employeeService.getList().size());
    }
}
