package ink.huaxun.example.controller;

import ink.huaxun.core.controller.BaseController;
import ink.huaxun.core.vo.Result;
import ink.huaxun.example.entity.Employee;
import ink.huaxun.example.mapper.EmployeeMapper;
import ink.huaxun.example.service.EmployeeService;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves Employee under /employee. The tests use the inherited endpoints for list filtering,
 * paging, sorting and single reads, and this class adds a check endpoint that echoes a posted
 * employee.
 */
@RestController
@RequestMapping("/employee")
public class EmployeeController extends BaseController<EmployeeService, EmployeeMapper, Employee> {

    /**
     * 唯一的@RequestBody参数，没有@Validated，由ValidatedInterceptor预校验
     */
    @PostMapping("/check")
    public Result check(@RequestBody Employee employee) {
        // The body is returned as bound once pre-checking passes, so tests can see how fields such
        // as deptName and delFlag were read.
        return Result.ok(employee);
    }
}
