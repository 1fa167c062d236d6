package ink.huaxun.example.mapper;

import ink.huaxun.core.mapper.BaseMapper;
import ink.huaxun.example.entity.Employee;

import org.apache.ibatis.annotations.Mapper;

/**
 * Mapper for Employee; the tests show it refuses selectCount while selectById works.
 */
@Mapper
public interface EmployeeMapper extends BaseMapper<Employee> {
}
