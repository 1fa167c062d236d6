package ink.huaxun.purview.vo;

import lombok.Data;

/**
 * 数据权限范围：行的组织字段与所属用户字段
 *
 */
@Data
public class DataScope {

    /**
     * 组织id字段
     */
    private String organizationAlias;

    /**
     * 所属用户字段
     */
    private String userAlias;
}
