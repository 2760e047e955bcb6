/*
 * Posts a request body to an action through an HTTP client built from the configured host and
 * authentication, with a fixed header set plus the caller's serial number. A failed post is
 * retried after a five-second pause, and the response text goes back to the caller, or null when
 * every attempt fails or the wait is interrupted.
 */
package com.elrotia.bsc.app.handle;

import com.elrotia.bsc.app.constant.GlobalConstant;
import com.xforceplus.apollo.client.http.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @ClassName PostHandle
 * @Description 请求代理服务工具类
 */
@Component
public class PostHandle {

    private static final Logger log = LoggerFactory.getLogger(PostHandle.class);

    public String pushData(String action , String req, String serialNo) {
        String resp = null;
        // Counts failed attempts; after the fifth failure num reaches 5 and the loop stops, so at
        // most five posts are made.
        int num = 0;
        //初始化调用，异常时间隔5秒重试，最多5次
        while (true) {
            HttpClientFactory httpClientFactory = HttpClientFactory.getHttpClientFactory(GlobalConstant.HTTPHOST, GlobalConstant.AUTHENTICATION);
            if (httpClientFactory==null) {
                log.error("HttpClientFactory 获取失败，请检查配置");
            }
            //调用代理
            try {
                //定义请求头
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("uiaSign", GlobalConstant.UIA_SIGN);
                headerMap.put("rpcType", "http");
                headerMap.put("tenant-id", "mcdctc");
                headerMap.put("Accept-Encoding", "deflate");
                headerMap.put("Content-Type", "application/json;charset=UTF-8");
                headerMap.put("serialNo", serialNo);
                resp = httpClientFactory.post(action,headerMap, req,"");
                num = 5;
                break;
            } catch (Exception e) {
                try {
                    // The pause comes before the count check, so even the fifth failure waits five
                    // seconds before null is returned.
                    Thread.sleep(5000L);
                } catch (InterruptedException interruptedException) {
                    // An interrupt ends the retries and is kept for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                log.error("调用请求代理异常：", e);
                num++;
            }
            if (num >= 5) {
                break;
            }
        }
        return resp;
    }
}
