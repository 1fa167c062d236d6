/*
 * Checked exception that carries only a message, so callers must declare it or handle it.
 */
package ink.huaxun.purview.exception;

/**
 * 数据权限异常，信息作为403回复的文本
 */
public class DataScopeException extends Exception {

    public DataScopeException(String message) {
        super(message);
    }
}
