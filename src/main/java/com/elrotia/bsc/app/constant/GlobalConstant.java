/*
 * Exposes configuration values as public static fields so code outside Spring injection can read
 * them. Spring creates this component and calls each @Value setter once with the resolved
 * property, and each setter copies its argument into the matching static field. Until then the
 * fields hold null, or 0 for PORT and "TCP" for APOLLO_PROTOCOL, so reads must happen after the
 * context has built this bean. The four SSO setters fall back to null when their property is
 * absent; every other property has no default, and a missing one fails startup.
 */
package com.elrotia.bsc.app.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GlobalConstant {


    //MDC key
    public static final String MDC_NETTY_MSG = "MDC_NETTY_MSG";


    // 常量
    public static String HOST;
    /**
     * Stays 0 until setPort runs.
     */
    public static int PORT;
    public static String APOLLO_CUSTOMER_NO;
    /**
     * The initial "TCP" is only visible before injection, because setApolloProtocol always
     * overwrites it from a required property.
     */
    public static String APOLLO_PROTOCOL = "TCP";
    //sso参数
    public static String X_SSO_URL;
    /**
     * Like X_SSO_URL, these three SSO values may legitimately be null after startup, so readers
     * must handle null.
     */
    public static String X_SSO_TOKEN;
    public static String X_SSO_PUBLICE_KEY;
    public static String X_SSO_PRIVATE_KEY;


    /**
     * AUTHENTICATION, UIA_SIGN and HTTPHOST come from required xforceplus.apollo.http.* properties
     * and are non-null once this bean is built.
     */
    public static String AUTHENTICATION;
    public static String UIA_SIGN;
    public static String HTTPHOST;
    /**
     * 推送业务平台 发票处理状态，验真结果信息
     */
    public static String businessStatusChange;
    /**
     * 更新业务平台发票字段
     */
    public static String updateInvoiceField;
    /**
     * new 新模式的接口的新token的请求路径
     */
    public static String new_token;
    /**
     * old 新模式的接口的老token的请求路径
     */
    public static String old_token;
    /**
     * token_name 新模式的接口认证的新token的用户名
     */
    public static String token_name;
    /**
     * token_password 新模式的接口认证的新token的密码
     */
    public static String token_password;
    /**
     * ofd文件验真
     */
    public static String ofdFileVerify;
    /**
     * ocr文件上传
     */
    public static String ocrUpload;
    /**
     * ocr解析结果获取
     */
    public static String ocrResult;
    /**
     * 二维码上传
     */
    public static String invoiceVerifyUpload;
    /**
     * 税务处置标记
     */
    public static String tagTaxDisposition;
    /**
     * ocr-s3 文件读取 - 新增key,用于接收ocr上传文件时所需传递的 s3的路径（fileUrl）参数
     */
    public static String filePath;
    /**
     * ocr-s3 url地址
     */
    public static String s3_url;

    @Value("${xforceplus.apollo.protocol}")
    public void setApolloProtocol(String apolloProtocol) {
        APOLLO_PROTOCOL = apolloProtocol;
    }

    @Value("${xforceplus.apollo.netty.clientUserId}")
    public void setApolloCustomerNo(String apolloCustomerNo) {
        APOLLO_CUSTOMER_NO = apolloCustomerNo;
    }

    @Value("${xforceplus.apollo.netty.host}")
    public void setHost(String host) {
        HOST = host;
    }

    @Value("${xforceplus.apollo.netty.port}")
    public void setPort(int port) {
        // The property text is converted to int, so a non-numeric port fails startup.
        PORT = port;
    }

    @Value("${xforceplus.apollo.http.authentication}")
    public void setAuthentication(String authentication) {
        AUTHENTICATION = authentication;
    }

    @Value("${xforceplus.apollo.http.uiaSign}")
    public void setUiaSign(String uiaSign) {
        UIA_SIGN = uiaSign;
    }

    /**
     * #{null} is a SpEL default, so a missing property injects null instead of failing.
     */
    @Value("${xforceplus.sso.url:#{null}}")
    public void setxSsoUrl(String xSsoUrl) {
        X_SSO_URL = xSsoUrl;
    }

    @Value("${xforceplus.sso.token:#{null}}")
    public void setxSsoToken(String xSsoToken) {
        X_SSO_TOKEN = xSsoToken;
    }

    @Value("${xforceplus.sso.publicKey:#{null}}")
    public void setxSsoPubliceKey(String xSsoPubliceKey) {
        X_SSO_PUBLICE_KEY = xSsoPubliceKey;
    }

    @Value("${xforceplus.sso.privateKey:#{null}}")
    public void setxSsoPrivateKey(String xSsoPrivateKey) {
        X_SSO_PRIVATE_KEY = xSsoPrivateKey;
    }

    @Value("${xforceplus.apollo.http.host}")
    public void setHttpHost(String httpHost) {
        HTTPHOST = httpHost;
    }

    @Value("${xforceplus.apollo.http.action.businessStatusChange}")
    public void setBusinessStatusChange(String businessStatusChange) {
        // The class name is required here because the parameter shadows the static field; a bare
        // assignment would only set the parameter to itself.
        GlobalConstant.businessStatusChange = businessStatusChange;
    }

    @Value("${xforceplus.apollo.http.action.updateInvoiceField}")
    public void setUpdateInvoiceField(String updateInvoiceField) {
        GlobalConstant.updateInvoiceField = updateInvoiceField;
    }

    @Value("${xforceplus.apollo.http.new_token}")
    public void setNew_token(String new_token) {
        // Each token setting is stored exactly as resolved, with no trimming and no joining to
        // HTTPHOST.
        GlobalConstant.new_token = new_token;
    }

    @Value("${xforceplus.apollo.http.old_token}")
    public void setOld_token(String old_token) {
        GlobalConstant.old_token = old_token;
    }

    @Value("${xforceplus.apollo.http.token_name}")
    public void setToken_name(String token_name) {
        GlobalConstant.token_name = token_name;
    }

    @Value("${xforceplus.apollo.http.token_password}")
    public void setToken_password(String token_password) {
        GlobalConstant.token_password = token_password;
    }

    @Value("${xforceplus.apollo.http.action.ofdFileVerify}")
    public void setOfdFileVerify(String ofdFileVerify) {
        // Like the other http.action.* values, this one is stored as given; nothing here combines
        // it with HTTPHOST.
        GlobalConstant.ofdFileVerify = ofdFileVerify;
    }

    @Value("${xforceplus.apollo.http.action.ocrUpload}")
    public void setOcrUpload(String ocrUpload) {
        GlobalConstant.ocrUpload = ocrUpload;
    }

    @Value("${xforceplus.apollo.http.action.ocrResult}")
    public void setOcrResult(String ocrResult) {
        GlobalConstant.ocrResult = ocrResult;
    }

    @Value("${xforceplus.apollo.http.action.invoiceVerifyUpload}")
    public void setInvoiceVerifyUpload(String invoiceVerifyUpload) {
        GlobalConstant.invoiceVerifyUpload = invoiceVerifyUpload;
    }

    @Value("${xforceplus.apollo.http.action.tagTaxDisposition}")
    public void setTagTaxDisposition(String tagTaxDisposition) {
        GlobalConstant.tagTaxDisposition = tagTaxDisposition;
    }

    @Value("${xforceplus.apollo.http.filePath}")
    public void setFilePath(String filePath) { GlobalConstant.filePath = filePath; }

    @Value("${xforceplus.apollo.http.s3_url}")
    public void setS3_url(String s3_url) { GlobalConstant.s3_url = s3_url; }
}
