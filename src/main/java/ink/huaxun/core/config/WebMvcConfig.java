/*
 * Registers the Spring MVC customizations: a string-to-enum converter factory, three URL prefixes
 * served from folders under the configured upload path, and the validation interceptor on every
 * path.
 */
package ink.huaxun.core.config;

import ink.huaxun.core.converter.StringToEnumConverterFactory;
import ink.huaxun.core.interceptor.ValidatedInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * WebMvcConfigurer配置类其实是Spring内部的一种配置方式，采用
 * JavaBean的形式来代替传统的xml配置文件形式进行针对框架个性化
 * 定制。
 */

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {
    /**
     * Injected from system.path.upload, with no default, so startup fails if the property is
     * missing.
     */
    @Value("${system.path.upload}")
    private String uploadPath;

    /**
     * 自定义Formatter
     */
    @Override
    public void addFormatters(FormatterRegistry registry) {
        // String转枚举转换器
        registry.addConverterFactory(new StringToEnumConverterFactory());
    }

    /**
     * 配置静态资源访问
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // Each location is built by concatenation, so an upload path of /data gives file:/data//
        // for images and file:/data//excel// for Excel files, and /excel/a.xlsx resolves inside
        // that folder.
        registry.addResourceHandler("/image/**").addResourceLocations("file:" + uploadPath + "//");
        registry.addResourceHandler("/excel/**").addResourceLocations("file:" + uploadPath + "//excel//");
        registry.addResourceHandler("/code/**").addResourceLocations("file:" + uploadPath + "//code//");
    }

    /**
     * 添加拦截器
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // 添加参数验证拦截器
        registry.addInterceptor(new ValidatedInterceptor()).addPathPatterns("/**");
    }
}
