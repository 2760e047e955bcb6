/*
 * Consumes authentication-request messages from the invoiceAuthRequestUploadNew queue, reports a
 * business status change for the invoice through PostHandle, and publishes the outcome. Each
 * message's JMS properties are copied into a map that travels with any requeue, carrying taskNo,
 * requestType, requestSerialNo, iwin01InterfaceId and the retry counter. When iwin01InterfaceId is
 * present, progress notes go to the feedback queue at receipt and after the call. A non-"1"
 * response code requeues with a counted retry, a null response requeues without one, and the final
 * result goes to invoiceAuthRequestResultDownload.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Component;

@Component
public class InvoiceAuthRequestUploadListener {

    private static final Logger log = LoggerFactory.getLogger(InvoiceAuthRequestUploadListener.class);
    @Autowired
    private PostHandle postHandle;
    @Autowired
    private MQMessageProducer producer;

    /**
     * concurrency "5" lets the container run up to five consumers at once; all per-message state
     * is held in local variables.
     */
    @JmsListener(destination = "invoiceAuthRequestUploadNew", concurrency = "5")
    public void onMessage(TextMessage message) {
        String msg="";
        log.info("=================== 监听2.0 MIMS认证请求上传==========================");
        try{
            log.info("=====================invoiceAuthRequestUploadHandle========================"+message.getText());
            msg=message.getText();

            JSONObject jsonObject = JSON.parseObject(msg);
            // invoiceMain must be present in the body; if it is missing, toString on null throws
            // and the catch below alerts instead of requeueing.
            JSONObject invoiceMain=JSON.parseObject(jsonObject.get("invoiceMain").toString());
            String invoiceNo=invoiceMain.getString("invoiceNo");
            String invoiceCode=invoiceMain.getString("invoiceCode");
            String resultParam="";

            Map<String, String> map = new HashMap<>();
            // Every property is read back as a string, so the map can be passed unchanged as the
            // properties of a requeued copy.
            Enumeration et = message.getPropertyNames();
            while (et.hasMoreElements()) {
                String propertyName = et.nextElement() + "";
                map.put(propertyName, message.getStringProperty(propertyName));
            }

            // This first feedback only acknowledges receipt; it is sent before the status call, so
            // it goes out again on every requeued delivery.
            if(map.containsKey("iwin01InterfaceId")){
                JSONObject returnBackRequestParam=new JSONObject();
                returnBackRequestParam.put("iwin01InterfaceId",map.get("iwin01InterfaceId"));
                returnBackRequestParam.put("invoiceNo",invoiceNo);
                if(!Tools.isEmpty(invoiceCode)){
                    returnBackRequestParam.put("invoiceCode",invoiceCode);
                }
                returnBackRequestParam.put("remark","认证请求已接收");
                producer.doSend("feedback", returnBackRequestParam.toString(), new HashMap<>());
            }

            JSONObject requestParam=new JSONObject();
            requestParam.put("businessAmount","");
            requestParam.put("businessDate","");
            // Without a non-blank taskNo the businessNo key is left out of the request entirely
            // rather than sent as an empty string.
            if(StringUtils.isNotBlank(map.get("taskNo")))
            requestParam.put("businessNo",map.get("taskNo"));
            requestParam.put("businessOperateUserName","");
            requestParam.put("businessRemark","");

            // Only requestType "0" gets a businessStatus of 1 and a businessType of 4; any other
            // request type is sent with neither key.
            if ("0".equals(map.get("requestType"))){
                requestParam.put("businessStatus","1");
                requestParam.put("businessType","4");
            }
            if(!Tools.isEmpty(invoiceCode)){
                requestParam.put("invoiceCode",invoiceCode);
            }
            requestParam.put("invoiceNo",invoiceNo);
            requestParam.put("salesbillNo","");
            requestParam.put("businessOperateType","");
            log.info("========================4.0业务状态变更通用接口请求报文:========================"+requestParam);
            // A null result takes the requeue path at the bottom; a non-null one must parse as
            // JSON with code and message fields, or the lines below throw into the catch.
            resultParam= postHandle.pushData(GlobalConstant.businessStatusChange,requestParam.toString(),invoiceNo);
            log.info("========================4.0业务状态变更通用接口返回报文:========================"+resultParam);

            if(resultParam != null){
                // A non-"1" code requeues the original message after 5 seconds, at most 5 times
                // (counted in the retryCount property); only the last attempt sends the -1 result.
                int retryCount = NumberUtils.toInt(map.get("retryCount"));
                // Example: the first delivery has no retryCount, so toInt gives 0; a code of "0"
                // sleeps, then requeues with retryCount "1". Deliveries with counts 0 to 4 each
                // requeue, so the sixth delivery, at count 5, falls through and publishes status
                // -1.
                if (!"1".equals(JSONObject.parseObject(resultParam).getString("code")) && retryCount < 5){
                    try {
                        // The sleep holds this consumer thread for five seconds, so a run of
                        // failing messages can occupy the listener's consumers.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    map.put("retryCount", String.valueOf(retryCount + 1));
                    producer.doSend("invoiceAuthRequestUploadNew", msg, map);
                    return;
                }

                // Reached on success or once retries are exhausted; requestType and
                // requestSerialNo come from the message properties, and info comes from the
                // response message.
                JSONObject businessResultParam=new JSONObject();
                businessResultParam.put("requestType",map.get("requestType"));
                businessResultParam.put("groupFlag", "mims");
                businessResultParam.put("requestSerialNo",map.get("requestSerialNo"));
                businessResultParam.put("info", JSONObject.parseObject(resultParam).getString("message"));

                if ("1".equals(JSONObject.parseObject(resultParam).getString("code"))){
                    businessResultParam.put("status","1");
                    if(map.containsKey("iwin01InterfaceId")){
                        JSONObject returnBackRequestParam=new JSONObject();
                        returnBackRequestParam.put("iwin01InterfaceId",map.get("iwin01InterfaceId"));
                        returnBackRequestParam.put("invoiceNo",invoiceNo);
                        if(!Tools.isEmpty(invoiceCode)){
                            returnBackRequestParam.put("invoiceCode",invoiceCode);
                        }
                        returnBackRequestParam.put("remark","认证请求发送平台请求code成功");
                        producer.doSend("feedback", returnBackRequestParam.toString(), new HashMap<>());
                    }
                }else {
                    businessResultParam.put("status","-1");
                    if(map.containsKey("iwin01InterfaceId")){
                        JSONObject returnBackRequestParam=new JSONObject();
                        returnBackRequestParam.put("iwin01InterfaceId",map.get("iwin01InterfaceId"));
                        returnBackRequestParam.put("invoiceNo",invoiceNo);
                        if(!Tools.isEmpty(invoiceCode)){
                            returnBackRequestParam.put("invoiceCode",invoiceCode);
                        }
                        returnBackRequestParam.put("remark","认证请求发送平台请求code失败");
                        producer.doSend("feedback", returnBackRequestParam.toString(), new HashMap<>());
                    }
                }
                // Published in both branches above, with status 1 or -1 telling them apart.
                producer.doSend("invoiceAuthRequestResultDownload", businessResultParam.toString(), new HashMap<>());
            }

            // A null response sends the failure feedback, then requeues with the same properties.
            // retryCount is not changed here, so this path has no attempt limit and never
            // publishes a result.
            if(resultParam == null){
                if(map.containsKey("iwin01InterfaceId")){
                    JSONObject returnBackRequestParam=new JSONObject();
                    returnBackRequestParam.put("iwin01InterfaceId",map.get("iwin01InterfaceId"));
                    returnBackRequestParam.put("invoiceNo",invoiceNo);
                    if(!Tools.isEmpty(invoiceCode)){
                        returnBackRequestParam.put("invoiceCode",invoiceCode);
                    }
                    returnBackRequestParam.put("remark","认证请求发送平台请求失败");
                    producer.doSend("feedback", returnBackRequestParam.toString(), new HashMap<>());
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                producer.doSend("invoiceAuthRequestUploadNew", msg, map);
            }
        }catch (Exception e){
            e.printStackTrace();
            log.error("======================== InvoiceAuthRequestUploadHandle异常========================"+e.getMessage());
            ChatbotSendUtil.SendMessage("示例客户接收MIMS认证请求上传4.0异常,"+"认证请求上传["+msg+"],异常信息:"+e.getMessage());
        }
    }
}
