package ink.huaxun.core.service;

import com.github.pagehelper.PageHelper;

import ink.huaxun.core.entity.BaseEntity;
import ink.huaxun.core.enumeration.OrderEnum;
import ink.huaxun.core.mapper.BaseMapper;
import ink.huaxun.core.query.QueryBuilder;
import ink.huaxun.core.reflect.EntityToQuery;
import ink.huaxun.core.reflect.JoinQueryWrapper;
import ink.huaxun.core.vo.Data;
import ink.huaxun.core.vo.Page;
import ink.huaxun.core.vo.Sort;
import ink.huaxun.purview.vo.DataScope;
import ink.huaxun.util.HumpUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基础层
 *
 * @param <M> 基础Mapper
 * @param <T> 基础Entity
 */
@Transactional(rollbackFor = Exception.class)
public abstract class BaseService<M extends BaseMapper<T>, T extends BaseEntity> {

    /**
     * 默认每页条数
     */
    private static final Integer SIZE = 10;
    /**
     * 默认每页最大条数
     */
    private static final Integer MAX_SIZE = 100;
    /**
     * 默认页码
     */
    private static final Integer NUMBER = 1;
    private static final String FIELD_REGEX = "(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|(\\b(select|update|union|and|or|delete|insert|trancate|char|into|substr|ascii|declare|exec|count|master|drop|execute)\\b)";
    private static final Pattern SQL_PATTERN = Pattern.compile(FIELD_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * 排序列只能是列名：字母、数字、下划线与点
     */
    private static final Pattern COLUMN_PATTERN = Pattern.compile("[\\w.]+");

    @Autowired
    protected M mapper;

    /**
     * 根据id获取详情
     *
     * @param id id
     * @return 详情
     */
    public T get(final Long id) {
        return mapper.selectById(id);
    }

    /**
     * 获取列表
     *
     * @return 列表
     */
    public List<T> getList() {
        return getList(null, null);
    }

    /**
     * 根据条件获取列表
     *
     * @param entity 条件
     * @return 列表
     */
    public List<T> getList(final T entity) {
        return getList(entity, null);
    }

    /**
     * 获取数据权限列表
     *
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getList(final DataScope dataScope) {
        return getList(null, dataScope);
    }

    /**
     * 获取数据权限列表
     *
     * @param entity    条件
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getList(final T entity, final DataScope dataScope) {
        JoinQueryWrapper<T> query = QueryBuilder.entityToWrapper(entity, dataScope);
        if (null == query) {
            // 无可访问的数据权限时返回null，并清除已设置的分页与排序
            PageHelper.clearPage();
            return null;
        }
        if (null == query.getClazz()) {
            return mapper.selectList(EntityToQuery.converter(entity, dataScope));
        }

        if (null == entity) {
            return mapper.selectList(query);
        } else {
            return query.queryList(entity.getClass());
        }
    }

    /**
     * 获取排序列表
     *
     * @param sort 排序
     * @return 列表
     */
    public List<T> getSort(final Sort sort) {
        return getSort(sort, null);
    }

    /**
     * 根据条件列表，获取排序列表
     *
     * @param entity 条件
     * @param sort   排序
     * @return 列表
     */
    public List<T> getSort(final T entity, final Sort sort) {
        return getSort(entity, sort, null);
    }

    /**
     * 获取数据权限排序列表
     *
     * @param sort      排序
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getSort(final Sort sort, final DataScope dataScope) {
        return getSort(null, sort, dataScope);
    }

    /**
     * 获取数据权限排序列表
     *
     * @param entity    条件
     * @param sort      排序
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getSort(final T entity, final Sort sort, final DataScope dataScope) {
        PageHelper.orderBy(initSort(sort));
        return getList(entity, dataScope);
    }

    /**
     * 获取排序列表
     *
     * @param sortList 排序
     * @return 列表
     */
    public List<T> getSort(final List<Sort> sortList) {
        return getSort(sortList, null);
    }

    /**
     * 获取排序列表
     *
     * @param entity   条件
     * @param sortList 排序
     * @return 列表
     */
    public List<T> getSort(final T entity, final List<Sort> sortList) {
        return getSort(entity, sortList, null);
    }

    /**
     * 获取数据权限排序列表
     *
     * @param sortList  排序
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getSort(final List<Sort> sortList, final DataScope dataScope) {
        return getSort(null, sortList, dataScope);
    }

    /**
     * 获取排序列表
     *
     * @param entity    条件
     * @param sortList  排序
     * @param dataScope 数据权限
     * @return 列表
     */
    public List<T> getSort(final T entity, final List<Sort> sortList, final DataScope dataScope) {
        PageHelper.orderBy(initSort(sortList));
        return getList(entity, dataScope);
    }

    /**
     * 获取分页
     *
     * @param page 短页
     * @return 分页
     */
    public Data<T> getPage(final Page page) {
        return getPage(null, page);
    }

    /**
     * 获取分页
     *
     * @param entity 条件
     * @param page   短页
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page) {
        return getPage(entity, page, (Sort) null);
    }

    /**
     * 获取数据权限分页
     *
     * @param page      短页
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final Page page, final DataScope dataScope) {
        return getPage(null, page, dataScope);
    }

    /**
     * 获取分页
     *
     * @param page 短页
     * @param sort 排序
     * @return 分页
     */
    public Data<T> getPage(final Page page, final Sort sort) {
        return getPage(page, sort, null);
    }

    /**
     * 获取分页
     *
     * @param entity 条件
     * @param page   短页
     * @param sort   排序
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page, final Sort sort) {
        return getPage(entity, page, sort, null);
    }

    /**
     * 获取数据权限分页
     *
     * @param entity    条件
     * @param page      短页
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page, final DataScope dataScope) {
        return getPage(entity, page, (Sort) null, dataScope);
    }

    /**
     * 获取数据权限分页
     *
     * @param page      短页
     * @param sort      排序
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final Page page, final Sort sort, final DataScope dataScope) {
        return getPage(null, page, sort, dataScope);
    }

    /**
     * 获取分页
     *
     * @param entity    条件
     * @param page      短页
     * @param sort      排序
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page, final Sort sort, final DataScope dataScope) {
        com.github.pagehelper.Page<T> pageable = startPage(page, sort);
        List<T> list = getList(entity, dataScope);
        return new Data<>(pageable.getTotal(), list);
    }

    /**
     * 获取排序分页
     *
     * @param page  短页
     * @param sorts 排序
     * @return 分页
     */
    public Data<T> getPage(final Page page, final List<Sort> sorts) {
        return getPage(page, sorts, null);
    }

    /**
     * 获取排序分页
     *
     * @param entity 条件
     * @param page   短页
     * @param sorts  排序
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page, final List<Sort> sorts) {
        return getPage(entity, page, sorts, null);
    }

    /**
     * 获取数据权限排序分页
     *
     * @param page      短页
     * @param sorts     排序
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final Page page, final List<Sort> sorts, final DataScope dataScope) {
        return getPage(null, page, sorts, dataScope);
    }

    /**
     * 获取排序分页
     *
     * @param entity    条件
     * @param page      短页
     * @param sorts     排序
     * @param dataScope 数据权限
     * @return 分页
     */
    public Data<T> getPage(final T entity, final Page page, final List<Sort> sorts, final DataScope dataScope) {
        com.github.pagehelper.Page<T> pageable = startPage(page, sorts);
        List<T> list = getList(entity, dataScope);
        return new Data<>(pageable.getTotal(), list);
    }

    /**
     * 开始分页
     *
     * @param page 短页
     * @param <E>  元素类型
     * @return 具体分页
     */
    public <E> com.github.pagehelper.Page<E> startPage(final Page page) {
        return startPage(page, (Sort) null);
    }

    /**
     * 开始分页
     *
     * @param page 短页
     * @param sort 排序
     * @param <E>  元素类型
     * @return 具体分页
     */
    public <E> com.github.pagehelper.Page<E> startPage(final Page page, final Sort sort) {
        Page p = initPage(page);
        return PageHelper.startPage(p.getNumber(), p.getSize(), initSort(sort));
    }

    /**
     * 开始分页
     *
     * @param page  短页
     * @param sorts 排序
     * @param <E>   元素类型
     * @return 具体分页
     */
    public <E> com.github.pagehelper.Page<E> startPage(final Page page, final List<Sort> sorts) {
        Page p = initPage(page);
        return PageHelper.startPage(p.getNumber(), p.getSize(), initSort(sorts));
    }

    private Page initPage(final Page page) {
        if (page == null) {
            return new Page(BaseService.SIZE, BaseService.NUMBER);
        }
        Integer size = page.getSize();
        if (size == null || size > BaseService.MAX_SIZE || page.getNumber() == null) {
            page.setSize(BaseService.SIZE);
            page.setNumber(BaseService.NUMBER);
        }

        return page;
    }

    private String initSort(final Sort sort) {
        if (sort == null) {
            return "";
        }
        String column = sort.getColumn();
        OrderEnum order = sort.getOrder();
        if (!(StringUtils.isBlank(column) || order == null)) {
            Matcher matcher = SQL_PATTERN.matcher(column);
            if (matcher.find() || !COLUMN_PATTERN.matcher(column).matches()) {
                return "";
            }
            return HumpUtil.underscoreName(column + " " + order.getValue());
        }
        return "";
    }

    private String initSort(final List<Sort> sortList) {
        if (CollectionUtils.isEmpty(sortList)) {
            return "";
        }
        StringBuilder orderBy = new StringBuilder();
        for (Sort sort : sortList) {
            String item = initSort(sort);
            if (item.isEmpty()) {
                continue;
            }
            orderBy.append(item).append(",");
        }
        int length = orderBy.length();
        if (length > 0) {
            orderBy.deleteCharAt(length - 1);
        }
        return orderBy.toString();
    }

    /**
     * 保存
     *
     * @param entity 具体实体类
     */
    public void save(final T entity) {
        if (entity.getId() != null) {
            // 插入前清空主键
            entity.setId(null);
        }
        entity.preInsert();
        mapper.insert(entity);
    }

    /**
     * 更新
     *
     * @param entity 具体实体
     */
    public void update(final T entity) {
        if (entity.getId() == null) {
            return;
        }
        entity.preUpDate();
        mapper.updateById(entity);
    }

    /**
     * 根据id删除
     *
     * @param id id
     */
    public void remove(final Long id) {
        mapper.deleteById(id);
    }

    /**
     * 根据id批量删除
     *
     * @param ids id数组
     */
    public void removeBatch(final Long[] ids) {
        removeBatch(Arrays.asList(ids));
    }

    /**
     * 根据id批量删除
     *
     * @param ids id列表
     */
    public void removeBatch(final Collection<? extends Serializable> ids) {
        mapper.deleteBatchIds(ids);
    }

}
