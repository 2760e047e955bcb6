/*
 * Stores the context Spring passes in at startup in a static field, so the static getBean can look
 * up beans by name from objects Spring never builds.
 */
package com.elrotia.bsc.app.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Hands Spring beans to objects that Spring does not build, such as ReceiveMsgListener.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    /**
     * Works only after Spring has called setApplicationContext; until then the static field is
     * null.
     */
    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
