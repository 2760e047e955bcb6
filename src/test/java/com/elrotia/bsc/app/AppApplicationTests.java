/*
 * Boots the full Spring context and checks that the MCFactory client bean exists and that exactly
 * four JMS listener containers are registered and running.
 */
package com.elrotia.bsc.app;

import static org.assertj.core.api.Assertions.assertThat;

import com.xforceplus.apollo.client.netty.MCFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.listener.MessageListenerContainer;

@SpringBootTest
@AutoConfigureMockMvc
class AppApplicationTests {

    @Autowired
    private MCFactory mcFactory;

    @Autowired
    private JmsListenerEndpointRegistry registry;

    @Test
    void startsWithTheTcpClientAndTheFourQueueListeners() {
        assertThat(mcFactory).isNotNull();
        // hasSize(4) ties this test to the listener count; adding or removing a @JmsListener means
        // changing this number.
        assertThat(registry.getListenerContainers()).hasSize(4).allMatch(MessageListenerContainer::isRunning);
    }
}
