/*
 * Starts the Spring Boot application with headless mode off, registers MyBatis mappers from the
 * dao package, scans the app package for components and turns on @Async support. It also builds
 * the MCFactory bean from three injected connection settings and registers the ReceiveMsgListener
 * singleton on it before handing it to the container.
 */
package com.elrotia.bsc.app;

import com.elrotia.bsc.app.listener.ReceiveMsgListener;
import com.xforceplus.apollo.client.netty.MCFactory;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

@MapperScan(value = "com.elrotia.bsc.app.dao")
@SpringBootApplication
@EnableAsync
@ComponentScan(value = {"com.elrotia.bsc.app"})
public class AppApplication {

    // None of the three properties below has a default, so startup fails if any is missing;
    // mcFactory reads them only after injection has filled them in.
    @Value("${xforceplus.apollo.netty.clientUserId}")
    public String clientUserId;

    @Value("${xforceplus.apollo.netty.port}")
    public int port;

    @Value("${xforceplus.apollo.netty.host}")
    public String host;

    public static void main(String[] args) {
        SpringApplicationBuilder builder = new SpringApplicationBuilder(AppApplication.class);
        // headless(false) sets java.awt.headless to false for the running application, so AWT
        // classes are not restricted to headless mode.
        builder.headless(false).run(args);
    }


    @Bean
    public MCFactory mcFactory() throws Exception {
        try {
            //公司在apollo平台的 客户号 clientUserId,host，port 这三个是必输参数，初始化异常需要输出及则日志
            MCFactory mcFactory = MCFactory.getInstance(clientUserId, host, port);
            //注册请求响应监听器
            mcFactory.registerListener(ReceiveMsgListener.getInstance());
            return mcFactory;
        } catch (Exception e) {
            String className = this.getClass().getName();
            // Index 1 of the current stack trace is normally this method, so its name is added to
            // the class name in the message, and the original exception is kept as the cause.
            String method = Thread.currentThread().getStackTrace()[1].getMethodName();
            throw new Exception(className + method + ",bean初始化失败,", e);
        }
    }
}
