/*
 * Role entity whose name is read through the employee's roleName join.
 */
package ink.huaxun.example.entity;

import ink.huaxun.core.entity.BaseEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色，经中间表employee_role与员工关联
 */
@Getter
@Setter
public class Role extends BaseEntity {

    private String name;
}
