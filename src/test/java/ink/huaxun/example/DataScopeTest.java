/*
 * Checks that scoped service queries limit rows by the DataAccess stored in Redis for the
 * logged-in user. Before each test, a Shiro subject with principal 42 is bound to the thread and a
 * DataScope naming dept_id and user_id is prepared. Each step writes a new DataAccess under user
 * 42's key and compares row counts from the scoped list and page methods. The subject and the key
 * are removed afterwards.
 */
package ink.huaxun.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ink.huaxun.core.vo.Data;
import ink.huaxun.core.vo.Page;
import ink.huaxun.example.entity.Employee;
import ink.huaxun.example.service.EmployeeService;
import ink.huaxun.purview.vo.DataAccess;
import ink.huaxun.purview.vo.DataScope;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据权限：按Redis中当前用户的DataAccess限制行（作业8）
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class DataScopeTest {

    /**
     * The key ends with the principal 42 bound in login, and the scoped queries are expected to
     * read it.
     */
    private static final String KEY = "huaxun:user:42";

    @Autowired
    EmployeeService employeeService;

    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    private final DataScope dataScope = new DataScope();

    @BeforeEach
    void login() {
        // A standalone DefaultSecurityManager is enough to build a subject with a fixed principal,
        // without any login step.
        Subject subject = new Subject.Builder(new DefaultSecurityManager())
                .principals(new SimplePrincipalCollection("42", "test")).buildSubject();
        ThreadContext.bind(subject);
        // Column names for each row's organization and owning user, used by every scoped query in
        // this test.
        dataScope.setOrganizationAlias("dept_id");
        dataScope.setUserAlias("user_id");
    }

    @AfterEach
    void logout() {
        ThreadContext.unbindSubject();
        // Removes the stored access so the next test starts without any.
        redisTemplate.delete(KEY);
    }

    private void access(final Boolean all, final String organizationIds, final String userId) {
        DataAccess dataAccess = new DataAccess();
        dataAccess.setAll(all);
        dataAccess.setOrganizationIds(organizationIds);
        dataAccess.setUserId(userId);
        redisTemplate.opsForValue().set(KEY, dataAccess);
    }

    @Test
    void rowsFollowTheCurrentUsersAccess() {
        // 连接查询的行按员工与角色展开：张三丰有两个角色
        access(true, null, null);
        // With full access, the joined list has 6 rows and the plain list has 5.
        assertEquals(6, employeeService.getList(new Employee(), dataScope).size());
        assertEquals(5, employeeService.getList(dataScope).size());
        // Organizations 1 and 2 only: 4 joined rows and 3 employees.
        access(false, "1,2", null);
        assertEquals(4, employeeService.getList(new Employee(), dataScope).size());
        assertEquals(3, employeeService.getList(dataScope).size());
        Data<Employee> page = employeeService.getPage(new Employee(), new Page(1, 2), dataScope);
        assertEquals(4, page.getTotal());
        assertEquals(1, page.getList().size());
        // With all and organizations null and only userId 2, both queries return 2 rows.
        access(null, null, "2");
        assertEquals(2, employeeService.getList(new Employee(), dataScope).size());
        assertEquals(2, employeeService.getList(dataScope).size());
        // Empty strings grant nothing, so the scoped lists return null rather than an empty list.
        access(false, "", "");
        assertNull(employeeService.getList(new Employee(), dataScope));
        assertNull(employeeService.getList(dataScope));
        // 无权限时已设置的分页不留给下一次查询；Redis中没有数据权限时同样无权限
        assertNull(employeeService.getPage(new Page(1, 1), dataScope).getList());
        // The unscoped getList ignores DataAccess and still sees all 5 employees.
        assertEquals(5, employeeService.getList().size());
        redisTemplate.delete(KEY);
        // With the key deleted there is no access at all, which also yields null.
        assertNull(employeeService.getList(new Employee(), dataScope));
    }
}
