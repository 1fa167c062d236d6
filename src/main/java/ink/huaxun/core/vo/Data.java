package ink.huaxun.core.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 分页结果
 *
 */
@Getter
@AllArgsConstructor
public class Data<T> {

    /**
     * 总条数
     */
    private long total;

    /**
     * 当前页数据
     */
    private List<T> list;
}
