/*
 * Employee entity that serves both as the table row and as the query form: @Query fields become
 * conditions when set, and validation annotations guard request bodies. The mobile number is
 * masked on output. The two non-column fields are filled and filtered through joins declared with
 * @BindQuery.
 */
package ink.huaxun.example.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import ink.huaxun.core.annotation.BindQuery;
import ink.huaxun.core.annotation.Query;
import ink.huaxun.core.annotation.Sensitive;
import ink.huaxun.core.entity.BaseEntity;
import ink.huaxun.core.enumeration.QueryEnum;
import ink.huaxun.core.enumeration.SensitiveType;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

/**
 * 员工
 */
@Getter
@Setter
public class Employee extends BaseEntity {

    @NotBlank(message = "姓名不能为空")
    @Query(type = QueryEnum.LIKE)
    private String name;

    @Query(type = QueryEnum.EQ)
    private Long deptId;

    @Min(value = 0, message = "年龄不能小于0")
    @Query(type = QueryEnum.GE)
    private Integer age;

    @Sensitive(SensitiveType.MOBILE)
    private String mobile;

    /**
     * 数据所属用户
     */
    private Long userId;

    @TableField(exist = false)
    @BindQuery(entity = Dept.class, field = "name", condition = "this.dept_id=id")
    @Query(type = QueryEnum.LIKE)
    private String deptName;

    @TableField(exist = false)
    @BindQuery(entity = Role.class, field = "name", condition = "this.id=employee_role.employee_id AND employee_role.role_id=id")
    @Query(type = QueryEnum.LIKE)
    private String roleName;
}
