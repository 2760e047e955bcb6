/*
 * Consumes invoice business-tag update messages from updateInvoiceField and forwards invoiceNo, an
 * optional invoiceCode and updateValue to GlobalConstant.updateInvoiceField through PostHandle.
 * Success and a few known responses end processing. Other failures and null responses sleep five
 * seconds and requeue the same body and properties to the same queue, with no retry counter.
 */
package com.elrotia.bsc.app.mq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.constant.GlobalConstant;
import com.elrotia.bsc.app.handle.PostHandle;
import com.elrotia.bsc.app.util.ChatbotSendUtil;
import com.elrotia.bsc.app.util.Tools;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Component;

@Component
public class InvoiceFieldListener {

    private static final Logger log = LoggerFactory.getLogger(InvoiceFieldListener.class);
    @Autowired
    private PostHandle postHandle;
    @Autowired
    private MQMessageProducer producer;

    @JmsListener(destination = "updateInvoiceField", concurrency = "5")
    public void onMessage(TextMessage message) {
        log.info("=================== 监听业务标签修改的请求上传==========================");
        String msg="";
        try{
            log.info("=====================updateInvoiceField========================"+message.getText());
            msg=message.getText();

            // Unlike the other upload listeners, the fields are read from the top level of the
            // body, not from an invoiceMain object.
            JSONObject jsonObject = JSON.parseObject(msg);
            String invoiceNo=jsonObject.getString("invoiceNo");
            String invoiceCode=jsonObject.getString("invoiceCode");
            String updateValue=jsonObject.getString("updateValue");
            String resultParam="";

            // The properties are not read here; they are only passed through unchanged when the
            // message is requeued.
            Map<String, String> map = new HashMap<>();
            Enumeration et = message.getPropertyNames();
            while (et.hasMoreElements()) {
                String propertyName = et.nextElement() + "";
                map.put(propertyName, message.getStringProperty(propertyName));
            }

            JSONObject requestParam=new JSONObject();
            if(!Tools.isEmpty(invoiceCode)){
                requestParam.put("invoiceCode",invoiceCode);
            }
            requestParam.put("invoiceNo",invoiceNo);
            requestParam.put("updateValue",updateValue);

            log.info("========================4.0修改发票业务标签接口请求报文:========================"+requestParam);
            resultParam= postHandle.pushData(GlobalConstant.updateInvoiceField,requestParam.toString(),invoiceNo);
            log.info("========================4.0修改发票业务标签接口返回报文:========================"+resultParam);

            if(resultParam != null){
                // Non-"1" codes that need no retry are dropped silently: code "0" with a message
                // containing one of three specific phrases, or code 60001. Any other non-"1" code
                // falls through to the requeue.
                if (!"1".equals(JSONObject.parseObject(resultParam).getString("code"))){
                    // A code "0" response without a message makes contains throw; the catch below
                    // then alerts and does not requeue.
                    if("0".equals(JSONObject.parseObject(resultParam).getString("code")) && JSONObject.parseObject(resultParam).getString("message").contains("businessTag值已存在,无需重复更新")){
                        return;
                    }else if("0".equals(JSONObject.parseObject(resultParam).getString("code")) && JSONObject.parseObject(resultParam).getString("message").contains("等于勾选成功")){
                        return;
                    }else if("0".equals(JSONObject.parseObject(resultParam).getString("code")) && JSONObject.parseObject(resultParam).getString("message").contains("等于已确认抵扣")){
                        return;
                    }else if("60001".equals(JSONObject.parseObject(resultParam).getString("code"))){
                        return;
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // There is no attempt counter, so a response that keeps failing is requeued
                    // every five seconds indefinitely.
                    producer.doSend("updateInvoiceField", msg, map);
                }
            }

            // A null response takes the same sleep-and-requeue path as a failing code.
            if(resultParam == null){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                producer.doSend("updateInvoiceField", msg, map);
            }
        }catch (Exception e){
            e.printStackTrace();
            log.error("======================== updateInvoiceField异常========================"+e.getMessage());
            ChatbotSendUtil.SendMessage("示例客户接收MIMS业务标签修改的请求上传4.0异常,"+"业务标签修改的请求上传["+msg+"],异常信息:"+e.getMessage());
        }
    }
}
