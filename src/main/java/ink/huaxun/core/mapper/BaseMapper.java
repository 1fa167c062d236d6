/*
 * Narrows the MyBatis-Plus base mapper so that wrapper-, map- and id-batch-based operations, plus
 * delete by entity, fail at call time with a MybatisPlusException instead of running SQL. Mappers
 * extending this interface still inherit every parent method not overridden here unchanged.
 */
package ink.huaxun.core.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.exceptions.MybatisPlusException;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Shares the simple name BaseMapper with its parent, so the parent is referenced by its full name;
 * an import would clash with this declaration.
 */
public interface BaseMapper<T> extends com.baomidou.mybatisplus.core.mapper.BaseMapper<T> {

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default int deleteById(T entity) {
        // Each override is a default method that throws, so misuse shows up at runtime, not at
        // compile time, and no return value is ever produced.
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default int deleteByMap(Map<String, Object> columnMap) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default int delete(Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default int update(T entity, Wrapper<T> updateWrapper) {
        // Only the wrapper-based update is blocked; other update methods of the parent are not
        // overridden here.
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default List<T> selectBatchIds(Collection<? extends Serializable> idList) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default List<T> selectByMap(Map<String, Object> columnMap) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default T selectOne(Wrapper<T> queryWrapper) {
        // selectOne, exists and selectCount all throw, so single-row lookups, existence checks and
        // counts need other mapper methods.
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default boolean exists(Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default Long selectCount(Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default List<Map<String, Object>> selectMaps(Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default List<Object> selectObjs(Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default <P extends IPage<T>> P selectPage(P page, Wrapper<T> queryWrapper) {
        // Both paging variants throw before the page object is touched.
        throw new MybatisPlusException("limited use MybatisPlus");
    }

    /**
     * 切勿使用 使用MybatisPlus会出问题
     */
    @Override
    default <P extends IPage<Map<String, Object>>> P selectMapsPage(P page, Wrapper<T> queryWrapper) {
        throw new MybatisPlusException("limited use MybatisPlus");
    }

}
