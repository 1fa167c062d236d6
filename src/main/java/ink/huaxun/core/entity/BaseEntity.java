/*
 * Common base for persisted entities: an auto-increment id, creation and update timestamps, and a
 * logical-delete flag mapped through MyBatis-Plus annotations. Callers stamp the times themselves
 * by calling preInsert before an insert and preUpDate before an update.
 */
package ink.huaxun.core.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;

import ink.huaxun.core.enumeration.DelFlag;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 实体基类
 *
 */
@Data
public abstract class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键，数据库自增
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 删除标记，删除时写入DelFlag.DELETE的SQL文本
     */
    @TableLogic(value = "0", delval = "now()")
    private DelFlag delFlag;

    /**
     * 插入前
     */
    public void preInsert() {
        this.createTime = new Date();
        // Reuses the same Date object, so a new row starts with identical creation and update
        // times.
        this.updateTime = this.createTime;
    }

    /**
     * 更新前
     */
    public void preUpDate() {
        this.updateTime = new Date();
    }
}
