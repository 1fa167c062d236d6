package ink.huaxun.core.vo;

import ink.huaxun.core.enumeration.OrderEnum;

import lombok.Data;

/**
 * 排序参数
 *
 */
@Data
public class Sort {

    /**
     * 排序字段
     */
    private String column;

    /**
     * 排序方式
     */
    private OrderEnum order;
}
