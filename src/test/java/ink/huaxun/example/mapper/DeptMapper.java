package ink.huaxun.example.mapper;

import ink.huaxun.core.mapper.BaseMapper;
import ink.huaxun.example.entity.Dept;

import org.apache.ibatis.annotations.Mapper;

/**
 * Mapper for Dept that inherits its query methods from the library's BaseMapper.
 */
@Mapper
public interface DeptMapper extends BaseMapper<Dept> {
}
