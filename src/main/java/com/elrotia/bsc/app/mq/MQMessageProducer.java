/*
 * Sends a string payload to a named JMS destination through Spring's JmsMessagingTemplate, with
 * the map supplied by the caller.
 */
package com.elrotia.bsc.app.mq;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.stereotype.Service;

/**
 * @className：MQMessageProducer
 */
@Service
public class MQMessageProducer {
    @Autowired
    private JmsMessagingTemplate jmsMessagingTemplate;

    /**
     * @methodName：doSend
     * @description：通过java方式发送MQ消息
     * @param: destination：目标主题名称
     * @param: message：消息正文
     */
    public void doSend(String destination, String message, Map map) {
        // The map is passed as the message headers of convertAndSend, next to the converted
        // payload.
        this.jmsMessagingTemplate.convertAndSend(destination, message, map);
    }
}
