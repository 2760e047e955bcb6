/*
 * Wraps the alert text in a JSON object with one text field and posts it to a webhook URL taken
 * from configuration. Either the reply or the exception message is logged.
 */
package com.elrotia.bsc.app.util;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 异常告警: posts the alert text to the chatbot webhook; logs and never throws.
 */
@Component
public class ChatbotSendUtil {

    private static final Logger log = LoggerFactory.getLogger(ChatbotSendUtil.class);

    private static String webhookUrl;

    /**
     * Spring calls this instance setter and fills the static field, so SendMessage works without
     * an instance only after this bean has been created.
     */
    @Value("${xforceplus.chatbot.url}")
    public void setWebhookUrl(String url) {
        webhookUrl = url;
    }

    public static void SendMessage(String message) {
        try {
            JSONObject body = new JSONObject();
            body.put("text", message);
            log.info("告警发送返回:" + HttpClient.sendPost(webhookUrl, body.toString()));
        } catch (Exception e) {
            log.error("告警发送异常:" + e.getMessage());
        }
    }
}
