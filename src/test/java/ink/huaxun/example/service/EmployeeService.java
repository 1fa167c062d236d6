package ink.huaxun.example.service;

import ink.huaxun.core.service.BaseService;
import ink.huaxun.example.entity.Employee;
import ink.huaxun.example.mapper.EmployeeMapper;

import org.springframework.stereotype.Service;

/**
 * Employee service that has only the behaviour inherited from BaseService, typed to EmployeeMapper
 * and Employee.
 */
@Service
public class EmployeeService extends BaseService<EmployeeMapper, Employee> {
}
