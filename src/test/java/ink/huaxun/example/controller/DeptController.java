package ink.huaxun.example.controller;

import ink.huaxun.core.controller.BaseController;
import ink.huaxun.example.entity.Dept;
import ink.huaxun.example.mapper.DeptMapper;
import ink.huaxun.example.service.DeptService;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Serves Dept under /dept using only the endpoints inherited from BaseController, typed by
 * DeptService, DeptMapper and Dept.
 */
@RestController
@RequestMapping("/dept")
public class DeptController extends BaseController<DeptService, DeptMapper, Dept> {
}
