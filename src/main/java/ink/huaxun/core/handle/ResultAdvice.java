/*
 * Response advice for controller methods whose declared return type is Result or a subtype. Just
 * before the body is written, it copies the Result's code onto the HTTP response status, so a
 * Result.badRequest reply reaches the client as 400 instead of 200.
 */
package ink.huaxun.core.handle;

import ink.huaxun.core.vo.Result;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.lang.NonNull;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 返回Result时，以其code作为HTTP状态码
 */
@RestControllerAdvice
public class ResultAdvice implements ResponseBodyAdvice<Result> {

    @Override
    public boolean supports(@NonNull MethodParameter returnType, @NonNull Class<? extends HttpMessageConverter<?>> converterType) {
        return Result.class.isAssignableFrom(returnType.getParameterType());
    }

    @Override
    public Result beforeBodyWrite(Result body, @NonNull MethodParameter returnType, @NonNull MediaType contentType,
            @NonNull Class<? extends HttpMessageConverter<?>> converterType, @NonNull ServerHttpRequest request, @NonNull ServerHttpResponse response) {
        // A null body leaves the status untouched; a code that is not a known HTTP status makes
        // HttpStatus.valueOf throw IllegalArgumentException.
        if (body != null) {
            response.setStatusCode(HttpStatus.valueOf(body.getCode()));
        }
        return body;
    }
}
