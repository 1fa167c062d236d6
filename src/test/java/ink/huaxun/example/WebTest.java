/*
 * Drives the example web layer through MockMvc and checks the library features it relies on:
 * request-body pre-checking, JSON error replies per exception type, enum conversion by value,
 * masking of sensitive fields, serving of uploaded files and mapper methods the library blocks.
 * Most tests use the full Spring context. The exception test instead builds a standalone MockMvc
 * around a local controller with only the library's two controller advices, so its replies do not
 * depend on application routes. Each test runs in a transaction that is rolled back.
 */
package ink.huaxun.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.fasterxml.jackson.databind.ObjectMapper;

import ink.huaxun.core.annotation.Sensitive;
import ink.huaxun.core.enumeration.DelFlag;
import ink.huaxun.core.enumeration.OrderEnum;
import ink.huaxun.core.enumeration.SensitiveType;
import ink.huaxun.core.exception.CommonException;
import ink.huaxun.core.handle.ExceptionHandle;
import ink.huaxun.core.handle.ResultAdvice;
import ink.huaxun.core.vo.Result;
import ink.huaxun.core.vo.Sort;
import ink.huaxun.example.mapper.EmployeeMapper;
import ink.huaxun.purview.exception.DataScopeException;
import ink.huaxun.util.DataDesUtil;

import java.io.FileNotFoundException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.MyBatisSystemException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 请求预校验、异常回复、枚举、脱敏、静态文件与受限的Mapper方法（作业9至14）
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class WebTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    EmployeeMapper employeeMapper;

    /**
     * This is the upload root read from configuration; the file test writes into it and expects
     * the same files back over HTTP.
     */
    @Value("${system.path.upload}")
    String uploadPath;

    private org.springframework.test.web.servlet.ResultActions check(final String body) throws Exception {
        return mvc.perform(post("/employee/check").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void loneRequestBodyIsPreChecked() throws Exception {
        // Both fields are invalid but only the name message comes back, so the first failing field
        // decides the reply.
        check("{\"name\":\"\",\"age\":-1}").andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("姓名不能为空"));
        check("{\"name\":\"甲\",\"age\":-1}").andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("年龄不能小于0"));
        // Truncated JSON that cannot be parsed gets the generic format message rather than a
        // validation message.
        check("{\"name\":").andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("参数格式不正确！"));
        // A valid body is echoed back, including the non-column deptName field.
        check("{\"name\":\"甲\",\"age\":3,\"deptName\":\"研发部\"}").andExpect(status().isOk())
                .andExpect(jsonPath("$.data.name").value("甲")).andExpect(jsonPath("$.data.deptName").value("研发部"));
    }

    @Test
    void errorsOfTheExampleAreAnswered() throws Exception {
        // An unmapped path is still answered in the JSON result shape, with 404 in its code field.
        mvc.perform(get("/nowhere")).andExpect(status().isNotFound()).andExpect(jsonPath("$.code").value(404));
        // A non-numeric value for the Integer age filter fails binding and is answered with 400.
        mvc.perform(get("/employee").param("age", "abc")).andExpect(status().isBadRequest());
        // @Validated的错误按EntityUtil的字段顺序取第一个
        mvc.perform(post("/employee").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"\",\"age\":-1}"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("姓名不能为空"));
    }

    /**
     * 抛出指定异常的处理器，由库的异常处理器回复
     */
    @RequestMapping("/fail")
    static class Thrower {

        /**
         * The test fills this shared static map before any request, keyed by the path segment each
         * exception answers to.
         */
        static final Map<String, Exception> EXCEPTIONS = new HashMap<>();

        @ResponseBody
        @GetMapping("/{type}")
        public Result fail(@PathVariable String type) throws Exception {
            throw EXCEPTIONS.get(type);
        }
    }

    @Test
    void eachExceptionHasItsReply() throws Exception {
        Thrower.EXCEPTIONS.put("common", new CommonException("业务失败"));
        Thrower.EXCEPTIONS.put("authorization", new AuthorizationException("无权限"));
        Thrower.EXCEPTIONS.put("unauthenticated", new UnauthenticatedException());
        // The data-scope exception sits three levels inside MyBatis wrappers, yet its expected
        // reply is 403 with its own message, so the handler must look through the cause chain.
        Thrower.EXCEPTIONS.put("scope", new MyBatisSystemException(new PersistenceException(
                new UndeclaredThrowableException(new DataScopeException("无数据权限")))));
        Thrower.EXCEPTIONS.put("mybatis", new MyBatisSystemException(new PersistenceException("x")));
        Thrower.EXCEPTIONS.put("npe", new NullPointerException());
        Thrower.EXCEPTIONS.put("cast", new ClassCastException());
        Thrower.EXCEPTIONS.put("number", new NumberFormatException());
        Thrower.EXCEPTIONS.put("file", new FileNotFoundException());
        Thrower.EXCEPTIONS.put("other", new IllegalStateException("内部"));
        // Only the library's exception handler and result advice are registered, so every reply
        // checked below comes from them.
        MockMvc standalone = MockMvcBuilders.standaloneSetup(new Thrower())
                .setControllerAdvice(new ExceptionHandle(), new ResultAdvice()).build();
        // Each row holds the path key, the expected HTTP status and the expected message; the
        // status is also expected in the body's code field. CommonException, the authorization
        // exception and the data-scope exception pass their own message through, and the rest get
        // a fixed text.
        String[][] replies = {
            {"common", "500", "业务失败"}, {"authorization", "403", "无权限"}, {"unauthenticated", "401", "Unauthorized"},
            {"scope", "403", "无数据权限"}, {"mybatis", "500", "Internal Server Error"}, {"npe", "400", "输入有误，请重新输入！"},
            {"cast", "400", "输入有误，请重新输入！"}, {"number", "400", "输入有误，请重新输入！"}, {"file", "400", "文件未找到！"},
            {"other", "500", "Internal Server Error"},
        };
        for (String[] reply : replies) {
            standalone.perform(get("/fail/" + reply[0])).andExpect(status().is(Integer.parseInt(reply[1])))
                    .andExpect(jsonPath("$.code").value(Integer.parseInt(reply[1]))).andExpect(jsonPath("$.message").value(reply[2]));
        }
    }

    /**
     * These are targets for reading enums from JSON by their value.
     */
    static class Enums {
        public OrderEnum order;
        public List<SensitiveType> types;
    }

    @Test
    void enumsGoByTheirValue() throws Exception {
        // The order parameter is matched by its value, so lowercase desc sorts age from highest to
        // lowest.
        mvc.perform(get("/employee").param("column", "age").param("order", "desc")).andExpect(jsonPath("$.data.list[0].age").value(40));
        mvc.perform(get("/employee").param("column", "age").param("order", "asc")).andExpect(jsonPath("$.data.list[0].age").value(22));
        Sort sort = objectMapper.readValue("{\"column\":\"age\",\"order\":\"desc\"}", Sort.class);
        assertEquals(OrderEnum.DESC, sort.getOrder());
        // Uppercase DESC is not a known value and reads as null instead of failing, while a JSON
        // string and a JSON number are both accepted as list elements.
        Enums enums = objectMapper.readValue("{\"order\":\"DESC\",\"types\":[\"2\",99]}", Enums.class);
        assertNull(enums.order);
        assertEquals(Arrays.asList(SensitiveType.MOBILE, SensitiveType.ETC), enums.types);
        // Enums are written as an object holding value and note, so clients read delFlag.value
        // rather than a bare string.
        assertEquals("{\"value\":\"0\",\"note\":\"正常\"}", objectMapper.writeValueAsString(DelFlag.NORMAL));
        mvc.perform(get("/employee/1")).andExpect(jsonPath("$.data.delFlag.value").value("0"));
        // A delFlag sent as its value string in a request body is read back into the enum.
        check("{\"name\":\"甲\",\"delFlag\":\"0\"}").andExpect(jsonPath("$.data.delFlag.value").value("0"));
    }

    /**
     * Three masking options are applied to the same six-character string.
     */
    static class Masked {
        @Sensitive(SensitiveType.ETC)
        public String fixed = "abcdef";
        @Sensitive(value = SensitiveType.ETC, custom = true)
        public String custom = "abcdef";
        @Sensitive(value = SensitiveType.ETC, length = 1)
        public String ignored = "abcdef";
    }

    @Test
    void sensitiveFieldsAreMasked() throws Exception {
        // The MOBILE rule keeps the first three and last four digits, on single reads and list
        // rows alike.
        mvc.perform(get("/employee/1")).andExpect(jsonPath("$.data.mobile").value("138****5678"));
        mvc.perform(get("/employee").param("name", "张三丰")).andExpect(jsonPath("$.data.list[0].mobile").value("138****5678"));
        // The fixed rule keeps two characters at each end, custom keeps one at each end, and
        // length alone does not change anything unless custom is set, so ignored matches fixed.
        assertEquals("{\"fixed\":\"ab**ef\",\"custom\":\"a****f\",\"ignored\":\"ab**ef\"}", objectMapper.writeValueAsString(new Masked()));
        assertEquals("张**", DataDesUtil.chineseNameLeft("张三丰"));
        assertEquals("110101********1234", DataDesUtil.idCard("110101199001011234"));
        assertEquals("北京市朝阳区****", DataDesUtil.address("北京市朝阳区某路1号"));
        // An email keeps the first letter of its local part and the whole domain, while a string
        // without @ is returned unchanged.
        assertEquals("z*******@qq.com", DataDesUtil.email("zhangsan@qq.com"));
        assertEquals("zhangsan", DataDesUtil.email("zhangsan"));
        assertEquals("622202******1234", DataDesUtil.bankCard("6222021234561234"));
        // A mobile too short to keep any digits is masked completely, and empty or null input
        // comes back as it was.
        assertEquals("***", DataDesUtil.mobile("138"));
        assertEquals("", DataDesUtil.mobile(""));
        assertNull(DataDesUtil.mobile(null));
    }

    @Test
    void uploadedFilesAreServed() throws Exception {
        // Each row holds the upload subfolder and the URL prefix that serves it, with images
        // directly in the upload root. Each file's content is its prefix, so every response shows
        // which folder it came from.
        String[][] files = {{"", "image"}, {"excel", "excel"}, {"code", "code"}};
        for (String[] file : files) {
            Path folder = Files.createDirectories(Paths.get(uploadPath, file[0]));
            Files.write(folder.resolve("web-test.txt"), file[1].getBytes(StandardCharsets.UTF_8));
            mvc.perform(get("/" + file[1] + "/web-test.txt")).andExpect(status().isOk()).andExpect(content().string(file[1]));
        }
    }

    @Test
    void blockedMapperMethodsThrow() {
        // The library's mapper refuses selectCount with a fixed message, while selectById still
        // works.
        MybatisPlusException e = assertThrows(MybatisPlusException.class, () -> employeeMapper.selectCount(null));
        assertEquals("limited use MybatisPlus", e.getMessage());
        assertEquals("李四", employeeMapper.selectById(2L).getName());
    }
}
