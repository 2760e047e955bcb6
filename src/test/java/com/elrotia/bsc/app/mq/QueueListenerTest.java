/*
 * Exercises the four JMS listeners end to end: a message put on an inbound queue with JmsTemplate
 * should lead to a result message, feedback messages, or a log line showing the platform's reply.
 * JMS properties are given as a flat comma-separated key,value list. The last test stops the
 * listener containers and calls onMessage directly, so requeued messages stay on their queues to
 * be read, and it checks the retry limit, the duplicate-tag skip and the alert texts posted to the
 * chatbot endpoint.
 */
package com.elrotia.bsc.app.mq;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.constant.GlobalConstant;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * The four queue listeners against the embedded broker and the platform stand-in in stubs/.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class QueueListenerTest {

    /**
     * The auth listener carries these into its output: requestType 0 and requestSerialNo R1
     * reappear in the result, taskNo T1 as businessNo in the log, and both R1 and T1 on a requeued
     * message.
     */
    private static final String AUTH_PROPERTIES = "iwin01InterfaceId,IW1,taskNo,T1,requestType,0,requestSerialNo,R1";

    @Autowired
    private JmsTemplate jmsTemplate;

    @Autowired
    private JmsListenerEndpointRegistry registry;

    @Autowired
    private InvoiceAuthRequestUploadListener authListener;

    @Autowired
    private InvoiceDeposeApplyUploadListener deposeListener;

    @Autowired
    private InvoiceFieldListener fieldListener;

    @Autowired
    private InvoiceTiwin14UploadListener tiwin14Listener;

    private static TextMessage text(String body, String properties) throws JMSException {
        ActiveMQTextMessage message = new ActiveMQTextMessage();
        message.setText(body);
        // Empty text gives no properties; with an odd count the last key is ignored.
        String[] pairs = properties.isEmpty() ? new String[0] : properties.split(",");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            message.setStringProperty(pairs[i], pairs[i + 1]);
        }
        return message;
    }

    private void send(String queue, String body, String properties) {
        jmsTemplate.send(queue, session -> text(body, properties));
    }

    private Message receive(String queue, long timeout) {
        // Changes the shared template's timeout, which stays in force for later receive calls.
        jmsTemplate.setReceiveTimeout(timeout);
        return jmsTemplate.receive(queue);
    }

    private JSONObject receiveJson(String queue) throws JMSException {
        // Waits up to 30 seconds and fails with the queue's name if nothing arrives.
        Message message = receive(queue, 30000);
        assertThat(message).as("a message on " + queue).isNotNull();
        return JSONObject.parseObject(((TextMessage) message).getText());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 150 checks 200 ms apart, about 30 seconds, then one final check so a timeout fails
        // the test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    @Test
    void authRequestIsPushedAndAnswered(CapturedOutput output) throws Exception {
        send("invoiceAuthRequestUploadNew", "{\"invoiceMain\":{\"invoiceNo\":\"87654321\",\"invoiceCode\":\"044031900111\"}}", AUTH_PROPERTIES);

        // requestType and requestSerialNo come from the JMS properties, not from the body.
        JSONObject result = receiveJson("invoiceAuthRequestResultDownload");
        assertThat(result.getString("status")).isEqualTo("1");
        assertThat(result.getString("groupFlag")).isEqualTo("mims");
        assertThat(result.getString("requestType")).isEqualTo("0");
        assertThat(result.getString("requestSerialNo")).isEqualTo("R1");
        // Two feedback messages arrive in order: first the request-received note, then the note
        // that the platform call succeeded.
        assertThat(receiveJson("feedback").getString("remark")).isEqualTo("认证请求已接收");
        assertThat(receiveJson("feedback").getString("remark")).isEqualTo("认证请求发送平台请求code成功");
        // The logged business record carries taskNo T1 as businessNo, status 1 and type 4.
        assertThat(output.getOut()).contains("\"businessNo\":\"T1\"", "\"businessStatus\":\"1\"", "\"businessType\":\"4\"");
    }

    @Test
    void deposeApplyIsPushedAndAnswered(CapturedOutput output) throws Exception {
        // No properties are needed here; the body's status 9 comes back in the result along with
        // processStatus 1.
        send("invoiceDeposeApplyUploadNew", "{\"invoiceMain\":{\"invoiceNo\":\"87654321\",\"invoiceCode\":\"044031900111\",\"status\":\"9\"}}", "");

        JSONObject result = receiveJson("invoiceDeposeApplyResultDownload").getJSONObject("invoiceDeposeApplyResult");
        assertThat(result.getString("invoiceNo")).isEqualTo("87654321");
        assertThat(result.getString("status")).isEqualTo("9");
        assertThat(result.getString("processStatus")).isEqualTo("1");
        assertThat(output.getOut()).contains("\"businessRemark\":\"s3接口退回\"", "\"businessType\":\"10\"");
    }

    @Test
    void businessTagIsUpdated(CapturedOutput output) throws Exception {
        String tag = "TAG-" + System.nanoTime();
        // A new tag each run, so the update is not skipped as a value that already exists.
        send("updateInvoiceField", "{\"invoiceNo\":\"87654321\",\"updateValue\":\"" + tag + "\"}", "");

        // Success shows only in the log, as code 1 in the platform reply the listener prints.
        await(() -> output.getOut().contains("4.0修改发票业务标签接口返回报文:========================{\"code\":\"1\""));
    }

    @Test
    void taxDispositionTagReachesThePlatform(CapturedOutput output) throws Exception {
        // Like the tag test, success is seen only as code 1 in the logged platform reply.
        send("invoiceTiwin14Upload", "{\"invoiceNo\":\"87654321\",\"taxRateTag\":\"13%\"}", "");

        await(() -> output.getOut().contains("4.0接收BI报表用税率标签接口返回报文:========================{\"code\":\"1\""));
    }

    @Test
    void failuresAreRequeuedDroppedOrAlerted(CapturedOutput output) throws Exception {
        // Stops the containers so the direct onMessage calls below are the only consumers and
        // anything requeued stays on its queue to be read.
        registry.stop();
        Thread.sleep(1500); // lets the listeners' pending receives time out
        try {
            // No invoiceNo in the body, so the platform call fails; with no retryCount the
            // listener puts the message back with retryCount 1, the same body and the original
            // properties, after sending only the received feedback.
            String refused = "{\"invoiceMain\":{\"invoiceCode\":\"044031900111\"}}";
            authListener.onMessage(text(refused, AUTH_PROPERTIES));
            assertThat(receiveJson("feedback").getString("remark")).isEqualTo("认证请求已接收");
            Message requeued = receive("invoiceAuthRequestUploadNew", 1000);
            assertThat(((TextMessage) requeued).getText()).isEqualTo(refused);
            assertThat(requeued.getStringProperty("requestSerialNo")).isEqualTo("R1");
            assertThat(requeued.getStringProperty("taskNo")).isEqualTo("T1");
            assertThat(requeued.getStringProperty("retryCount")).isEqualTo("1");
            // While a retry is pending, no result and no second feedback are sent.
            assertThat(receive("invoiceAuthRequestResultDownload", 500)).isNull();
            assertThat(receive("feedback", 500)).isNull();

            // At retryCount 5 requeuing stops; the listener sends result status -1 and the failure
            // feedback instead.
            authListener.onMessage(text(refused, AUTH_PROPERTIES + ",retryCount,5"));
            assertThat(receiveJson("invoiceAuthRequestResultDownload").getString("status")).isEqualTo("-1");
            assertThat(receiveJson("feedback").getString("remark")).isEqualTo("认证请求已接收");
            assertThat(receiveJson("feedback").getString("remark")).isEqualTo("认证请求发送平台请求code失败");
            assertThat(receive("invoiceAuthRequestUploadNew", 500)).isNull();

            String deposeRefused = "{\"invoiceMain\":{\"invoiceCode\":\"044031900111\",\"status\":\"9\"}}";
            // The depose listener follows the same rule: the first failure is requeued with
            // retryCount 1 and no result, and retryCount 5 gives processStatus -1 with no requeue.
            deposeListener.onMessage(text(deposeRefused, ""));
            assertThat(receive("invoiceDeposeApplyUploadNew", 1000).getStringProperty("retryCount")).isEqualTo("1");
            assertThat(receive("invoiceDeposeApplyResultDownload", 500)).isNull();
            deposeListener.onMessage(text(deposeRefused, "retryCount,5"));
            assertThat(receiveJson("invoiceDeposeApplyResultDownload").getJSONObject("invoiceDeposeApplyResult").getString("processStatus")).isEqualTo("-1");
            assertThat(receive("invoiceDeposeApplyUploadNew", 500)).isNull();

            // The same body twice: the second call is skipped with the already-exists log line and
            // nothing is put back on updateInvoiceField.
            String sameTagTwice = "{\"invoiceNo\":\"87654321\",\"updateValue\":\"TAG-" + System.nanoTime() + "\"}";
            fieldListener.onMessage(text(sameTagTwice, ""));
            fieldListener.onMessage(text(sameTagTwice, ""));
            assertThat(output.getOut()).contains("businessTag值已存在,无需重复更新");
            assertThat(receive("updateInvoiceField", 1000)).isNull();

            // Bodies lacking the fields each listener expects make all three fail; the unique
            // marker picks this test's alerts out of everything the chatbot endpoint has
            // collected.
            String marker = "ALERT-" + System.nanoTime();
            authListener.onMessage(text("{\"auth\":\"" + marker + "\"}", ""));
            deposeListener.onMessage(text("{\"depose\":\"" + marker + "\"}", ""));
            tiwin14Listener.onMessage(text("{\"taxRateTag\":\"" + marker + "\"}", ""));
            List<String> alerts = JSONArray.parseArray(new RestTemplate().getForObject(GlobalConstant.HTTPHOST + "/chatbot", String.class)).toJavaList(String.class);
            // Each listener's own alert text must appear in some alert together with the marker.
            for (String alert : List.of("认证请求上传4.0异常", "发票作废删除申请请求上传4.0异常", "基础数据维护上传4.0失败")) {
                assertThat(alerts).anyMatch(text -> text.contains(alert) && text.contains(marker));
            }
        } finally {
            // Restarted in finally so a failed assertion does not leave the other tests with
            // stopped listeners.
            registry.start();
        }
    }
}
