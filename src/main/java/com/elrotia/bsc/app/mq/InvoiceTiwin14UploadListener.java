/*
 * Consumes text messages from the invoiceTiwin14Upload JMS destination and forwards each body
 * unchanged through PostHandle.pushData under the tagTaxDisposition action. A chatbot alert is
 * sent, carrying the original body, when the reply is empty or unsuccessful or when any step
 * throws.
 */
package com.elrotia.bsc.app.mq;

import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.constant.GlobalConstant;
import com.elrotia.bsc.app.handle.PostHandle;
import com.elrotia.bsc.app.util.ChatbotSendUtil;
import com.elrotia.bsc.app.util.DateUtils;

import java.util.Date;

import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Component;

/**
 * @className：InvoiceTiwin14UploadListener
 */
@Component
public class InvoiceTiwin14UploadListener {
    private static final Logger log = LoggerFactory.getLogger(InvoiceTiwin14UploadListener.class);

    @Autowired
    private PostHandle postHandle;

    /**
     * With concurrency "5", up to five threads can run onMessage at once. The class keeps no
     * per-message fields, so the threads share only the injected PostHandle.
     */
    @JmsListener(destination = "invoiceTiwin14Upload", concurrency = "5")
    public void onMessage(TextMessage message) {
        log.info("=================== 监听2.0 MIMS基础数据维护上传==========================");
        // Starts as "" so that the alert in the catch block can still be built when getText throws
        // before msg is assigned.
        String msg = "";
        try {
            log.info("=====================invoiceAuthRequestUploadHandle========================"
                    + message.getText());
            msg = message.getText();
            String resultParam = "";
            log.info("========================4.0接收BI报表用税率标签接口请求报文:========================" + msg);
            // The serial number is a yyyyMMddHHmmss timestamp followed by a random int in
            // 10000..99999: Math.random()*90000 gives 0..89999, and adding 10000 shifts it, e.g.
            // 43210 + 10000 = 53210.
            resultParam = postHandle.pushData(GlobalConstant.tagTaxDisposition, msg,
                    DateUtils.format(new Date(), "yyyyMMddHHmmss") + ((int) (Math.random() * 90000) + 10000));
            log.info("========================4.0接收BI报表用税率标签接口返回报文:========================" + resultParam);
            // A push with no answer or a code other than "1" raises the alert with the message,
            // as the message itself is not kept.
            if (resultParam == null || !"1".equals(JSONObject.parseObject(resultParam).getString("code"))) {
                ChatbotSendUtil.SendMessage("示例客户接收MIMS基础数据维护上传4.0失败," + "基础数据维护上传[" + msg + "],返回信息:" + resultParam);
            }
        } catch (Exception e) {
            // Exceptions are logged and raise the alert; they never reach the JMS container.
            e.printStackTrace();
            log.error("======================== InvoiceTiwin14UploadListener异常========================" + e.getMessage());
            ChatbotSendUtil.SendMessage("示例客户接收MIMS基础数据维护上传4.0异常," + "基础数据维护上传[" + msg + "],异常信息:" + e.getMessage());
        }
    }
}
