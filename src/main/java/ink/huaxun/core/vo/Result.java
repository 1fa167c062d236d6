/*
 * Immutable response envelope of code, message and data. Each static factory fills the code from
 * an HttpStatus, and ResultAdvice then makes that code the real HTTP status.
 */
package ink.huaxun.core.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * 统一返回结果，ResultAdvice把code设为HTTP状态码
 *
 */
@Getter
@AllArgsConstructor
public class Result {

    private final int code;

    private final String message;

    private final Object data;

    private static Result of(final HttpStatus status, final String message, final Object data) {
        return new Result(status.value(), message, data);
    }

    public static Result ok(final Object data) {
        // A success reply with data uses the standard reason phrase OK as its message.
        return of(HttpStatus.OK, HttpStatus.OK.getReasonPhrase(), data);
    }

    /**
     * A String argument selects this overload over ok(Object), so ok("text") makes the text the
     * message and leaves data null.
     */
    public static Result ok(final String message) {
        return of(HttpStatus.OK, message, null);
    }

    public static Result badRequest(final String message) {
        return of(HttpStatus.BAD_REQUEST, message, null);
    }

    public static Result unauthorized() {
        return of(HttpStatus.UNAUTHORIZED, HttpStatus.UNAUTHORIZED.getReasonPhrase(), null);
    }

    public static Result forbidden(final String message) {
        return of(HttpStatus.FORBIDDEN, message, null);
    }

    public static Result notFound() {
        return of(HttpStatus.NOT_FOUND, HttpStatus.NOT_FOUND.getReasonPhrase(), null);
    }

    public static Result internalServerError() {
        // Uses the standard reason phrase as the default message.
        return internalServerError(HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase());
    }

    public static Result internalServerError(final String message) {
        return of(HttpStatus.INTERNAL_SERVER_ERROR, message, null);
    }
}
