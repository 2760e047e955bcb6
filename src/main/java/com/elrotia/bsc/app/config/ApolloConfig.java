/*
 * Lombok @Data component holding Apollo connection settings. Host, port and clientUserId come from
 * the same properties that AppApplication and GlobalConstant read. open starts as true, while the
 * group, app key and tenant fields have no injection here and stay null unless set through the
 * generated setters.
 */
package com.elrotia.bsc.app.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class ApolloConfig {

    /**
     * 是否使用netty 默认 true
     */
    private boolean open = true;

    /**
     * netty地址
     */
    @Value("${xforceplus.apollo.netty.host}")
    private String host;

    /**
     * netty端口
     */
    @Value("${xforceplus.apollo.netty.port}")
    private int port;

    /**
     * id
     */
    @Value("${xforceplus.apollo.netty.clientUserId}")
    private String clientUserId;

    /**
     * 集团标识
     */
    private String groupFlag;

    /**
     * app key
     */
    private String appKey;

    /**
     * 业务平台的租户ID
     */
    private String tenantId;

    /**
     * 业务平台的租户标识
     */
    private String tenantCode;

    /**
     * 识别系统的租户ID
     */
    private String recognitionTenantId;

}
