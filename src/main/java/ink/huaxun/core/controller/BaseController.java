/*
 * Provides generic REST endpoints to list, fetch, create, update and delete an entity. Each one
 * passes straight to the injected service and wraps either its result or a fixed message in
 * Result. Subclasses bind the type parameters so the service, mapper and entity agree. Every
 * handler carries RequiresPermissions.
 */
package ink.huaxun.core.controller;

import ink.huaxun.authority.annotation.RequiresPermissions;
import ink.huaxun.core.entity.BaseEntity;
import ink.huaxun.core.mapper.BaseMapper;
import ink.huaxun.core.service.BaseService;
import ink.huaxun.core.vo.Data;
import ink.huaxun.core.vo.Page;
import ink.huaxun.core.vo.Result;
import ink.huaxun.core.vo.Sort;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 基础CRUD接口
 *
 */
public abstract class BaseController<S extends BaseService<M, T>, M extends BaseMapper<T>, T extends BaseEntity> {

    /**
     * Resolved by the type S, so each concrete subclass needs one matching service bean.
     */
    @Autowired
    protected S service;

    /**
     * 查询分页数据
     */
    @RequiresPermissions
    @GetMapping
    public Result list(T entity, Page page, Sort sort) {
        // The entity filter, paging and sort are bound from request parameters, not from the body.
        Data<T> data = service.getPage(entity, page, sort);
        return Result.ok(data);
    }

    /**
     * 根据id获取实体对象
     */
    @RequiresPermissions
    @GetMapping("/{id}")
    public Result get(@PathVariable Long id) {
        return Result.ok(service.get(id));
    }

    /**
     * 增加
     */
    @RequiresPermissions
    @PostMapping
    public Result add(@Validated @RequestBody T entity) {
        // Reached only after @Validated bean validation of the request body passes. An invalid
        // entity is rejected before save.
        service.save(entity);
        return Result.ok("新增成功");
    }

    /**
     * 修改
     */
    @RequiresPermissions
    @PutMapping
    public Result edit(@Validated @RequestBody T entity) {
        service.update(entity);
        return Result.ok("修改成功");
    }

    /**
     * 删除
     */
    @RequiresPermissions
    @DeleteMapping(value = "/{id}")
    public Result remove(@PathVariable Long id) {
        service.remove(id);
        return Result.ok("删除成功");
    }
}
