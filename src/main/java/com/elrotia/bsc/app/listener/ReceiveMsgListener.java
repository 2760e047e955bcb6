/*
 * Dispatches incoming netty messages to Spring-managed handlers chosen by the header's request
 * name. One shared instance is built lazily with double-checked locking. Its two handler fields
 * are fetched from SpringContextUtil while that instance is constructed, so those beans must
 * already exist before the first getInstance call. Messages named request_receipt are ignored, and
 * onMessage returns true whether or not handling throws an Exception.
 */
package com.elrotia.bsc.app.listener;

import com.elrotia.bsc.app.config.SpringContextUtil;
import com.xforceplus.apollo.client.netty.IMessageListener;
import com.xforceplus.apollo.msg.SealedMessage;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class ReceiveMsgListener implements IMessageListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Declared volatile so that a thread skipping the synchronized block in getInstance never sees
     * a partly constructed instance.
     */
    private static volatile ReceiveMsgListener receiveMsgListener = null;

    /**
     * The cast throws ClassCastException during construction if the bean registered under this
     * name is of another type.
     */
    private PurchaserInvoiceInvoicePushListener purchaserInvoiceInvoicePushListener=(PurchaserInvoiceInvoicePushListener) SpringContextUtil.getBean("purchaserInvoicePushListener");
    private VerifyResultBackListener verifyResultBackListener=(VerifyResultBackListener) SpringContextUtil.getBean("verifyResultBackListener");

    @Value("${xforceplus.apollo.netty.clientUserId}")
    public String clientUserId;

    public static ReceiveMsgListener getInstance() {
        if (null == receiveMsgListener) {
            synchronized (ReceiveMsgListener.class) {
                if (null == receiveMsgListener) {
                    receiveMsgListener = new ReceiveMsgListener();
                }
            }
        }
        return receiveMsgListener;
    }

    @Override
    public boolean onMessage(SealedMessage sealedMessage) {

        try {
            // A null header or payload, or a payload object that is not a String, throws on these
            // two lines and is only logged by the catch below.
            String destination = sealedMessage.getHeader().getRequestName();
            String obj = (String) sealedMessage.getPayload().getObj();
            if (!"request_receipt".equals(destination)){
                if (StringUtils.isEmpty(destination)||Objects.isNull(obj)){
                    logger.error("不符合条件的数据:"+sealedMessage);
                }else {
                    // A request name that matches neither case below is dropped without a log
                    // entry.
                    switch (destination){
                        case "purchaserInvoiceMngtPushv4":
                            purchaserInvoiceInvoicePushListener.purchaserInvoicePushListener(sealedMessage);
                            break;
                        case "verifyResultBack":
                            verifyResultBackListener.verifyResultBackListener(sealedMessage);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("监听错误：{}", e);
        }
        return true;
    }

}
