/*
 * Consumes invoice void/delete application messages from invoiceDeposeApplyUploadNew, reports a
 * business status change for the invoice through PostHandle, and publishes the outcome to
 * invoiceDeposeApplyResultDownload. The message's JMS properties are copied into a map that is
 * sent along with any requeue and carries the retry counter. A non-"1" response code is retried up
 * to five times before a -1 result is published. A null response is requeued without counting and
 * publishes nothing.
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

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Component;

@Component
public class InvoiceDeposeApplyUploadListener {

    private static final Logger log = LoggerFactory.getLogger(InvoiceDeposeApplyUploadListener.class);
    @Autowired
    private PostHandle postHandle;
    @Autowired
    private MQMessageProducer producer;

    @JmsListener(destination = "invoiceDeposeApplyUploadNew", concurrency = "5")
    public void onMessage(TextMessage message) {
        String msg="";
        log.info("=================== 监听2.0 MIS发票作废删除申请上传==========================");
        try{
            log.info("=====================invoiceDeposeApplyUploadHandle========================"+message.getText());
            msg=message.getText();

            JSONObject jsonObject = JSON.parseObject(msg);
            // invoiceMain must be present; the tax numbers, code and status read from it are
            // reused when building the result message.
            JSONObject invoiceMain=JSON.parseObject(jsonObject.get("invoiceMain").toString());
            String invoiceNo=invoiceMain.getString("invoiceNo");
            String purchaserTaxNo=invoiceMain.getString("purchaserTaxNo");
            String sellerTaxNo=invoiceMain.getString("sellerTaxNo");
            String invoiceCode=invoiceMain.getString("invoiceCode");
            String status=invoiceMain.getString("status");
            String resultParam="";

            Map<String, String> map = new HashMap<>();
            // Property values are read back as strings so the map can serve directly as the
            // properties of a requeued copy.
            Enumeration et = message.getPropertyNames();
            while (et.hasMoreElements()) {
                String propertyName = et.nextElement() + "";
                map.put(propertyName, message.getStringProperty(propertyName));
            }

            JSONObject requestParam=new JSONObject();
            requestParam.put("businessAmount","");
            requestParam.put("businessDate","");
            // Unlike the authentication listener, businessNo is always sent empty here.
            requestParam.put("businessNo","");
            requestParam.put("businessOperateUserName","");
            requestParam.put("businessRemark","");

            // Only status "9" sets businessStatus 1, businessType 10 and a return remark; any
            // other status sends neither status nor type and keeps the empty remark.
            if("9".equals(status)){
                requestParam.put("businessStatus","1");
                requestParam.put("businessType","10");
                requestParam.put("businessRemark","s3接口退回");
            }
            if(!Tools.isEmpty(invoiceCode)){
                requestParam.put("invoiceCode",invoiceCode);
            }
            requestParam.put("invoiceNo",invoiceNo);
            requestParam.put("salesbillNo","");
            requestParam.put("businessOperateType","");
            log.info("=====================4.0 业务状态变更通用接口请求报文========================"+requestParam);
            resultParam= postHandle.pushData(GlobalConstant.businessStatusChange,requestParam.toString(),invoiceNo);
            log.info("=====================4.0 业务状态变更通用接口返回报文========================"+resultParam);

            if(resultParam != null){
                // Any code other than "1" requeues after 5 seconds, at most 5 times (counted in the
                // retryCount property); only the last attempt sends the -1 result.
                int retryCount = NumberUtils.toInt(map.get("retryCount"));
                if (!"1".equals(JSONObject.parseObject(resultParam).getString("code")) && retryCount < 5){
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    map.put("retryCount", String.valueOf(retryCount + 1));
                    producer.doSend("invoiceDeposeApplyUploadNew", msg, map);
                    return;
                }

                // The result is nested under the invoiceDeposeApplyResult key and always carries
                // status "9" and an empty processTime, whatever status the input had.
                Map msgMap=new HashMap();
                Map invoiceDeposeApplyResult=new HashMap();
                invoiceDeposeApplyResult.put("sellerTaxNo",sellerTaxNo);
                if(!Tools.isEmpty(invoiceCode)){
                    invoiceDeposeApplyResult.put("invoiceCode",invoiceCode);
                }
                invoiceDeposeApplyResult.put("status","9");
                invoiceDeposeApplyResult.put("processTime","");
                invoiceDeposeApplyResult.put("purchaserTaxNo",purchaserTaxNo);
                invoiceDeposeApplyResult.put("invoiceNo",invoiceNo);
                invoiceDeposeApplyResult.put("info", JSONObject.parseObject(resultParam).getString("message"));
                msgMap.put("invoiceDeposeApplyResult",invoiceDeposeApplyResult);

                // processStatus is added after the inner map was put into msgMap; both refer to
                // the same map, so the serialized result still includes it.
                if ("1".equals(JSONObject.parseObject(resultParam).getString("code"))){
                    invoiceDeposeApplyResult.put("processStatus","1");
                }else {
                    invoiceDeposeApplyResult.put("processStatus","-1");
                }
                // Example: code "1" yields processStatus "1"; a code such as "0" reaches here only
                // on the delivery whose retryCount is 5, and yields "-1".
                String result=JSONObject.toJSON(msgMap).toString();
                log.info("=====================抛送invoiceDeposeApplyResult队列报文========================"+result);
                producer.doSend("invoiceDeposeApplyResultDownload", result, new HashMap<>());
            }

            // Requeues the unchanged message and properties after five seconds; retryCount is not
            // incremented, so repeated null responses keep requeueing indefinitely.
            if(resultParam == null){
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                producer.doSend("invoiceDeposeApplyUploadNew", msg, map);
            }
        }catch (Exception e){
            e.printStackTrace();
            ChatbotSendUtil.SendMessage("示例客户接收MIMS发票作废删除申请请求上传4.0异常,"+"发票作废删除申请请求上传["+msg+"],异常信息:"+e.getMessage());
            log.error("========================InvoiceDeposeApplyUploadHandle异常========================"+e.getMessage());
        }
    }
}
