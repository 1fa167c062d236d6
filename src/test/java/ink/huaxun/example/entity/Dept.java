/*
 * Department entity whose name doubles as a LIKE filter when a Dept is turned into a query
 * wrapper.
 */
package ink.huaxun.example.entity;

import ink.huaxun.core.annotation.Query;
import ink.huaxun.core.entity.BaseEntity;
import ink.huaxun.core.enumeration.QueryEnum;

import lombok.Getter;
import lombok.Setter;

/**
 * 部门
 */
@Getter
@Setter
public class Dept extends BaseEntity {

    @Query(type = QueryEnum.LIKE)
    private String name;
}
