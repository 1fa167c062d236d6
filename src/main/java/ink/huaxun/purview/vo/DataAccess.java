/*
 * Serializable record of what one user may see: a flag for everything, a comma-separated list of
 * organization ids, or a single user id.
 */
package ink.huaxun.purview.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 当前用户的数据权限，存于Redis
 *
 */
@Data
public class DataAccess implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否可见全部数据
     */
    private Boolean all;

    /**
     * 可见的组织id，逗号分隔
     */
    private String organizationIds;

    /**
     * 只可见该用户的数据
     */
    private String userId;
}
