/*
 * Unchecked business exception that carries only a message, so callers need not declare it.
 */
package ink.huaxun.core.exception;

/**
 * 业务异常，信息作为500回复的文本
 */
public class CommonException extends RuntimeException {

    public CommonException(String message) {
        super(message);
    }
}
