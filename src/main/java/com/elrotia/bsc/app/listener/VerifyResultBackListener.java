/*
 * Forwards the payload of a verification-result message as the body of an HTTP POST to
 * GlobalConstant.s3_url, off the caller's thread. It first checks that the message, header and
 * payload are non-null, then submits the work to the shared
 * QueueNames.purchaserInvoicePushExecutor. The method returns before the POST runs, and failures
 * are only logged.
 */
package com.elrotia.bsc.app.listener;

import com.alibaba.fastjson.JSON;
import com.elrotia.bsc.app.constant.GlobalConstant;
import com.elrotia.bsc.app.constant.QueueNames;
import com.elrotia.bsc.app.util.HttpClient;
import com.xforceplus.apollo.msg.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("verifyResultBackListener")
public class VerifyResultBackListener {

    private static final Logger log = LoggerFactory.getLogger(VerifyResultBackListener.class);

    public void verifyResultBackListener(SealedMessage sealedRecMessage){
        log.info("验真结果反馈:"+JSON.toJSONString(sealedRecMessage));
        //验证消息
        if(sealedRecMessage == null || sealedRecMessage.getHeader() == null || sealedRecMessage.getPayload() == null){
            log.info("receive netty data, but the parameter is empty.");
            return;
        }
        // This Thread is never started itself; the executor treats it as a Runnable and calls run
        // on one of its own threads.
        Thread thread = new Thread(() -> {
            String resultParams=null;
            try {
                // A null payload object throws here and is logged below; the header and payload
                // checks above do not cover it.
                String object = sealedRecMessage.getPayload().getObj().toString();
                resultParams = HttpClient.sendPost(GlobalConstant.s3_url, object);
                log.info("S3收到验真结果反馈返回："+resultParams);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("验真结果反馈异常"+e.getMessage());
            }

        });
        //启用Future去执行
        QueueNames.purchaserInvoicePushExecutor.submit(thread);
    }
}
