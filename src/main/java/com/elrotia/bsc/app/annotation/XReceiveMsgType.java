package com.elrotia.bsc.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 注解定义: 用于接收由tcp服务器推送过来的消息的映射;指定消息类型码
 */
@Inherited
@Documented
@Target(ElementType.TYPE)
@Component
@Retention(RetentionPolicy.RUNTIME)
public @interface  XReceiveMsgType {

    /**
     * 指定消息类型码
     */
    String value() default "";
}
