package ink.huaxun.core.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页参数
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Page {

    /**
     * 每页条数
     */
    private Integer size;

    /**
     * 页码
     */
    private Integer number;
}
