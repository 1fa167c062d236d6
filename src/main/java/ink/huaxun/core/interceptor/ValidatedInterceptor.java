/*
 * Validates the JSON body of a single-parameter @RequestBody controller method before the
 * controller runs. preHandle reads the body through HttpServletUtil, parses it into the parameter
 * type with JsonUtil and runs the default Bean Validation validator on the result. The first
 * violation, chosen in field declaration order, is thrown as a ValidatedException, which
 * ExceptionHandle turns into a badRequest result. Parameters marked @Validated or @NotValidated,
 * and methods with any other parameter count, pass through untouched.
 */
package ink.huaxun.core.interceptor;

import ink.huaxun.core.annotation.NotValidated;
import ink.huaxun.core.exception.ValidatedException;
import ink.huaxun.core.util.EntityUtil;
import ink.huaxun.util.HttpServletUtil;
import ink.huaxun.util.JsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.springframework.lang.NonNull;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 对唯一的@RequestBody参数读取请求体并进行预校验
 */
public class ValidatedInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler) throws Exception {
        // Handlers that are not controller methods are not checked.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        Parameter[] parameters = ((HandlerMethod) handler).getMethod().getParameters();
        // ArrayUtils.getLength treats null as length zero; methods with zero, two or more
        // parameters skip validation.
        if (ArrayUtils.getLength(parameters) != 1) {
            return true;
        }
        Parameter parameter = parameters[0];
        if (parameter.isAnnotationPresent(NotValidated.class)) {
            return true;
        }
        if (parameter.isAnnotationPresent(Validated.class)) {
            return true;
        }
        if (!parameter.isAnnotationPresent(RequestBody.class)) {
            return true;
        }
        String body = HttpServletUtil.getBodyString(request);
        Object value = JsonUtil.parse(body, parameter.getType());
        // A null parse result is reported as a format error instead of being validated.
        if (value == null) {
            throw new ValidatedException("参数格式不正确！");
        }
        Set<ConstraintViolation<Object>> errors = Validation.buildDefaultValidatorFactory().getValidator().validate(value);
        String message = getErrorMessageFirst(value, errors);
        if (StringUtils.isNotBlank(message)) {
            throw new ValidatedException(message);
        }
        return true;
    }

    /**
     * 返回第一个错误信息
     */
    private <T> String getErrorMessageFirst(Object model, Set<ConstraintViolation<T>> errors) {
        Field[] fields = EntityUtil.getFields(model.getClass());
        for (Field field : fields) {
            for (ConstraintViolation<T> error : errors) {
                // The cast relies on Hibernate Validator as the provider; the leaf node is the
                // violating property's own name, so a violation inside a nested object matches any
                // top-level field with the same name.
                PathImpl path = (PathImpl) error.getPropertyPath();
                if (field.getName().equals(path.getLeafNode().getName())) {
                    return error.getMessage();
                }
            }
        }
        return "";
    }

}
