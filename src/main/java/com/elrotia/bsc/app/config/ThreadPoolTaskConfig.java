/*
 * Defines the executors used for asynchronous work. getThreadPoolConfig is a prototype-scoped bean
 * whose settings bind from spring.thread-pool.* properties. Both taskExecutor and
 * nettyAsyncExecutor call it, so each gets its own executor, and each sets its own thread-name
 * prefix. The mdcAsync executor also carries the submitting thread's MDC context into every task
 * it runs.
 */
package com.elrotia.bsc.app.config;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.MDC;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@EnableAsync
@Configuration
public class ThreadPoolTaskConfig {
    //配置类
    @Bean
    @Scope("prototype")
    @ConfigurationProperties(prefix = "spring.thread-pool")
    public ThreadPoolTaskExecutor getThreadPoolConfig() {
        ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
        threadPoolTaskExecutor.initialize();
        // 自定义饱和策略，调用者主线程执行
        threadPoolTaskExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        return threadPoolTaskExecutor;

    }

    @Bean
    public Executor taskExecutor() {
        ThreadPoolTaskExecutor threadPoolTaskExecutor = getThreadPoolConfig();
        // When several executors exist and no qualifier is given, Spring's async support looks up
        // the bean named taskExecutor, so unqualified @Async methods run on this pool.
        threadPoolTaskExecutor.setThreadNamePrefix("normal-task");
        return threadPoolTaskExecutor;
    }

    @Bean("mdcAsync")
    public Executor nettyAsyncExecutor() {
        ThreadPoolTaskExecutor threadPoolTaskExecutor = getThreadPoolConfig();
        threadPoolTaskExecutor.setThreadNamePrefix("netty-task-");

        threadPoolTaskExecutor.setTaskDecorator(
                new TaskDecorator() {
                    @Override
                    public Runnable decorate(Runnable runnable) {
                        // decorate runs on the submitting thread; if that thread has no MDC
                        // context, the task is returned unwrapped.
                        if (MDC.getCopyOfContextMap() == null) {
                            return runnable;
                        }
                        // The copy is taken at submission, so later MDC changes on the caller do
                        // not reach the task.
                        Map<String, String> contextMap = MDC.getCopyOfContextMap();
                        return () -> {
                            try {
                                MDC.setContextMap(contextMap);
                                runnable.run();
                            } finally {
                                // Clearing in finally keeps this task's context off the pooled
                                // thread for the next task, even when runnable throws.
                                MDC.clear();
                            }
                        };
                    }
                });

        return threadPoolTaskExecutor;
    }

    /**
     * 异常处理handler
     *
     * @return org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler
     */
    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        return null;
    }
}
