package ink.huaxun.core.enumeration;

/**
 * Excel导入导出枚举
 *
 */
public interface ExcelEnum {
    /**
     * 备注
     */
    String getNote();
}
