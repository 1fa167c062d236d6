/*
 * Turns exceptions escaping controllers into Result bodies, with one @ExceptionHandler per
 * exception type. Spring picks the handler whose declared type is closest to the thrown exception,
 * so handleException only receives what no narrower handler covers. Binding and interceptor
 * validation failures become badRequest results carrying the first failing field's message, chosen
 * in field declaration order. MyBatis failures are unwrapped so that a data-scope rejection
 * becomes forbidden with its own message.
 */
package ink.huaxun.core.handle;

import ink.huaxun.core.exception.CommonException;
import ink.huaxun.core.exception.ValidatedException;
import ink.huaxun.core.util.EntityUtil;
import ink.huaxun.core.vo.Result;
import ink.huaxun.purview.exception.DataScopeException;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.mybatis.spring.MyBatisSystemException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 异常处理器
 */
@RestControllerAdvice
public class ExceptionHandle {

    private static final Logger log = LoggerFactory.getLogger(ExceptionHandle.class);

    /**
     * 处理自定义异常
     */
    @ExceptionHandler(CommonException.class)
    @ResponseBody
    public Result handle(Exception e){
        // Declared as Exception but registered only for CommonException, so e is always a
        // CommonException here; its message is both logged and returned to the caller.
        log.error(e.getMessage(), e);
        return Result.internalServerError(e.getMessage());
    }

    /**
     * 处理数据库重复插入异常
     */
    @ExceptionHandler(DuplicateKeyException.class)
    public Result handleDuplicateKeyException(DuplicateKeyException e){
        log.error(e.getMessage(), e);
        return Result.internalServerError("数据库中已存在该记录");
    }

    /**
     * 处理404异常
     */
    @ExceptionHandler(NoHandlerFoundException.class)
    public Result handlerNoFoundException(NoHandlerFoundException e) {
        log.error(e.getMessage(), e);
        return Result.notFound();
    }

    /**
     * 处理权限异常
     */
    @ExceptionHandler(AuthorizationException.class)
    public Result handleAuthorizationException(AuthorizationException e){
        log.error(e.getMessage(), e);
        return Result.forbidden(e.getMessage());
    }

    /**
     * 处理身份认证异常
     */
    @ExceptionHandler(UnauthenticatedException.class)
    public Result handleUnauthenticatedException(UnauthenticatedException e){
        log.error(e.getMessage(), e);
        return Result.unauthorized();
    }

    /**
     * 处理SQL异常
     */
    @ExceptionHandler(MyBatisSystemException.class)
    public Result handleMyBatisSystemException(MyBatisSystemException e) {
        // Non-null only when the cause chain has exactly the shape handleDataScopeException
        // expects.
        String message = handleDataScopeException(e);
        // Blank covers both null (no data-scope cause) and an empty DataScopeException message;
        // either way the caller gets internalServerError with no text.
        if (StringUtils.isBlank(message)) {
            log.error(message, e);
            return Result.internalServerError();
        }
        log.error(message, e);
        return Result.forbidden(message);
    }

    /**
     * 处理参数异常
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public Result handleMethodArgumentNotValidException(MethodArgumentNotValidException e) {
        BindingResult result = e.getBindingResult();
        // May be null when the binding target is null, or empty when no field error matches a
        // declared field.
        String message = getErrorMessage(result);
        return Result.badRequest(message);
    }

    /**
     * 处理参数异常
     */
    @ExceptionHandler(ValidatedException.class)
    public Result handleValidatedException(ValidatedException e) {
        // Thrown by ValidatedInterceptor before the controller runs; its message is already the
        // chosen violation text, so it is passed through without logging.
        return Result.badRequest(e.getMessage());
    }

    /**
     * 处理参数异常
     */
    @ExceptionHandler(BindException.class)
    public Result handleBindException(BindException e) {
        BindingResult result = e.getBindingResult();
        String message = getErrorMessage(result);
        return Result.badRequest(message);
    }

    /**
     * 处理异常
     */
    @ExceptionHandler(Exception.class)
    public Result handleException(Exception e) {
        // Fallback for anything without a narrower handler; the message is logged but not
        // returned.
        log.error(e.getMessage(), e);
        return Result.internalServerError();
    }

    /**
     * 空指针异常
     */
    @ExceptionHandler(value = NullPointerException.class)
    public Result nullPointerExceptionHandler(NullPointerException ex) {
        // NullPointerException, ClassCastException and NumberFormatException all give the caller
        // the same generic text, keeping the internal message in the log only.
        log.error("空指针异常：{} ", ex.getMessage(), ex);
        return Result.badRequest("输入有误，请重新输入！");
    }

    /**
     * 类型转换异常
     */
    @ExceptionHandler(value = ClassCastException.class)
    public Result classCastExceptionHandler(ClassCastException ex) {
        log.error("类型转换异常：{} ", ex.getMessage(), ex);
        return Result.badRequest("输入有误，请重新输入！");
    }

    /**
     * 文件找不到异常
     */
    @ExceptionHandler(value = FileNotFoundException.class)
    public Result fileNotFoundException(FileNotFoundException ex) {
        log.error("文件未找到异常：{} ", ex.getMessage(), ex);
        return Result.badRequest("文件未找到！");
    }

    /**
     * 字符串转换数字格式异常
     */
    @ExceptionHandler(value = NumberFormatException.class)
    public Result numberFormatException(NumberFormatException ex) {
        log.error("数字格式异常：{} ", ex.getMessage(), ex);
        return Result.badRequest("输入有误，请重新输入！");
    }

    /**
     * 返回错误信息
     */
    private String getErrorMessage(BindingResult result) {
        // Without a target there are no declared fields to order the errors by, so null is
        // returned.
        Object model = result.getTarget();
        if (model == null) {
            return null;
        }
        List<FieldError> errors = result.getFieldErrors();
        return getErrorMessageFirst(model, errors);
    }

    /**
     * 返回第一个错误信息
     */
    private String getErrorMessageFirst(Object model, List<FieldError> errors) {
        // Declared fields drive the outer loop, so the winning error follows field order, not the
        // order Spring reported errors in. Example: fields name then age, errors reported as [age,
        // name], returns the name error's message. An error whose field path is not a plain name
        // from EntityUtil.getFields, such as address.city, never matches; if nothing matches the
        // result is an empty string.
        Field[] fields = EntityUtil.getFields(model.getClass());
        for (Field field : fields) {
            for (FieldError error : errors) {
                if (field.getName().equals(error.getField())) {
                    return error.getDefaultMessage();
                }
            }
        }
        return "";
    }

    /**
     * 从多层包装中取出数据权限异常的信息，没有则返回null
     */
    private String handleDataScopeException(Exception e) {
        // Expects MyBatisSystemException, then its cause, then that cause's cause being an
        // UndeclaredThrowableException whose undeclared throwable is a DataScopeException; any
        // other shape at any level gives null. A JDK dynamic proxy wraps a checked exception in
        // UndeclaredThrowableException when the interface method does not declare it.
        Throwable throwable = e.getCause();
        if (throwable == null) {
            return null;
        }
        throwable = throwable.getCause();
        if (throwable == null) {
            return null;
        }
        if (!(throwable instanceof UndeclaredThrowableException)) {
            return null;
        }
        throwable = ((UndeclaredThrowableException) throwable).getUndeclaredThrowable();
        if (throwable == null) {
            return null;
        }
        if (!(throwable instanceof DataScopeException)) {
            return null;
        }
        return throwable.getMessage();
    }

}
