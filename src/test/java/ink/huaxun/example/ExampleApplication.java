/*
 * Boots the Spring application for the example tests, registering every component and every
 * @Mapper interface under ink.huaxun so library and example beans load together.
 */
package ink.huaxun.example;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：扫描ink.huaxun的组件与@Mapper接口
 */
@SpringBootApplication(scanBasePackages = "ink.huaxun")
@MapperScan(basePackages = "ink.huaxun", annotationClass = Mapper.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
