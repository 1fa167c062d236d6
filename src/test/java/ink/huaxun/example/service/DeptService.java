package ink.huaxun.example.service;

import ink.huaxun.core.service.BaseService;
import ink.huaxun.example.entity.Dept;
import ink.huaxun.example.mapper.DeptMapper;

import org.springframework.stereotype.Service;

/**
 * Dept service that has only the behaviour inherited from BaseService, typed to DeptMapper and
 * Dept.
 */
@Service
public class DeptService extends BaseService<DeptMapper, Dept> {
}
