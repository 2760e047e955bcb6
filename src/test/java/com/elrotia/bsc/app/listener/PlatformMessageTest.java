/*
 * Pushes invoice and verify messages through the /push path of the HTTP service at
 * GlobalConstant.HTTPHOST, which delivers them to the application's message-centre client. The
 * tests then read what the application puts on the JMS queues or posts back. Some cases call
 * ReceiveMsgListener and the push listener's build methods directly, to check skipped request
 * names and the status code tables without the network round trip. Every invoice comes from one
 * JSON template whose two detail lines add up to the header: 60.00 + 40.00 = 100.00 and 7.80 +
 * 5.20 = 13.00.
 */
package com.elrotia.bsc.app.listener;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.constant.GlobalConstant;
import com.elrotia.bsc.app.pojo.InvoiceElectronicLedgerReceipt;
import com.elrotia.bsc.app.pojo.InvoiceScan;
import com.elrotia.bsc.app.pojo.PurchaserInvoiceMngtPush;
import com.xforceplus.apollo.msg.SealedMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Platform messages: sent through the stand-in's message centre to MCFactory and ReceiveMsgListener.
 */
@SpringBootTest
@AutoConfigureMockMvc
class PlatformMessageTest {

    /**
     * Fixed millisecond times, so the expected scanTime and checkTime can be computed with time().
     */
    private static final long SCANNED = 1765526400000L;
    private static final long CHECKED = 1765530000000L;

    @Autowired
    private JmsTemplate jmsTemplate;

    @Autowired
    private PurchaserInvoiceInvoicePushListener pushListener;

    /**
     * A plain RestTemplate, not MockMvc, because these calls go to the separate HTTP service
     * rather than into the application.
     */
    private final RestTemplate rest = new RestTemplate();

    /**
     * Fills in status, authStatus and the image link, and puts SCANNED into recogResponseTime and
     * CHECKED into checkTime; %d writes the longs as plain digits.
     */
    private static String invoice(String status, String authStatus, String imageUrl) {
        return """
                {"invoiceNo":"87654321","invoiceCode":"044031900111","invoiceType":"s","amountWithTax":"113.00",
                 "amountWithoutTax":"100.00","taxAmount":"13.00","status":"%s","authStatus":"%s","recogInvoiceImageUrl":"%s",
                 "recogResponseTime":"%d","checkTime":"%d","details":[
                  {"invoiceNo":"87654321","amountWithoutTax":"60.00","amountWithTax":"67.80","taxAmount":"7.80","cargoName":"A"},
                  {"invoiceNo":"87654321","amountWithoutTax":"40.00","amountWithTax":"45.20","taxAmount":"5.20","cargoName":"B"}]}
                """.formatted(status, authStatus, imageUrl, SCANNED, CHECKED);
    }

    /** Pushes through the stand-in until the program's client is connected to take it. */
    private void push(String requestName, String body) throws InterruptedException {
        // Up to 100 tries 200 ms apart, about 20 seconds, until the service reports at least one
        // connected client.
        for (int i = 0; i < 100; i++) {
            String answer = rest.postForObject(GlobalConstant.HTTPHOST + "/push/" + requestName, body, String.class);
            if (JSONObject.parseObject(answer).getIntValue("clients") > 0) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the program's client never connected to the message centre");
    }

    /**
     * Sets only the header's request name and the payload object, which is all onMessage needs to
     * choose a handler.
     */
    private static SealedMessage sealed(String requestName, String obj) {
        SealedMessage message = new SealedMessage();
        message.setHeader(new SealedMessage.Header());
        message.getHeader().setRequestName(requestName);
        message.setPayload(new SealedMessage.Payload());
        message.getPayload().setObj(obj);
        return message;
    }

    private JSONObject receiveJson(String queue, long timeout) throws JMSException {
        // Sets the timeout on the shared JmsTemplate, where it stays in force for later receives
        // until changed again.
        jmsTemplate.setReceiveTimeout(timeout);
        TextMessage message = (TextMessage) jmsTemplate.receive(queue);
        // null means nothing arrived within the timeout.
        return message == null ? null : JSONObject.parseObject(message.getText());
    }

    private static String time(long millis) {
        // Uses the JVM's default time zone, so the assertions hold only if the application writes
        // these fields with the same zone and pattern.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    @Test
    void scannedInvoiceGoesToTheScanQueue() throws Exception {
        // status 1 with authStatus 4 leads to the scan queue, with electronicLedgerFlag B3,
        // authFlag 2 and the image link copied across.
        push("purchaserInvoiceMngtPushv4", invoice("1", "4", "http://images/87654321.png"));

        JSONObject scan = receiveJson("invoiceScanDownload", 30000);
        JSONObject main = scan.getJSONObject("invoiceMain");
        assertThat(main.getString("imageUrl")).isEqualTo("http://images/87654321.png");
        assertThat(main.getString("status")).isEqualTo("1");
        assertThat(main.getString("receivedStatus")).isEqualTo("1");
        assertThat(main.getString("electronicLedgerFlag")).isEqualTo("B3");
        assertThat(main.getString("authFlag")).isEqualTo("2");
        assertThat(main.getString("scanTime")).isEqualTo(time(SCANNED));
        assertThat(main.getString("checkTime")).isEqualTo(time(CHECKED));
        JSONArray details = scan.getJSONArray("invoiceDetails");
        assertThat(details).hasSize(2);
        // Compared as BigDecimal, so 60 and 60.00 both pass whatever scale the application writes.
        assertThat(details.getJSONObject(0).getBigDecimal("amountWithoutTax")).isEqualByComparingTo("60.00");
        assertThat(details.getJSONObject(0).getBigDecimal("amountWithTax")).isEqualByComparingTo("67.80");
    }

    @Test
    void verifyResultIsPostedToTheS3Relay() throws Exception {
        // nanoTime makes the payload unique, so an entry left over from an earlier run cannot
        // satisfy the check.
        String payload = "{\"invoiceNo\":\"87654321\",\"verifyResult\":\"V-" + System.nanoTime() + "\"}";
        push("verifyResultBack", payload);

        // Polls the relay's list up to 100 times 200 ms apart, then asserts once more so a timeout
        // fails with the list in the message.
        for (int i = 0; i < 100 && !JSONArray.parseArray(rest.getForObject(GlobalConstant.HTTPHOST + "/s3", String.class)).contains(payload); i++) {
            Thread.sleep(200);
        }
        assertThat(JSONArray.parseArray(rest.getForObject(GlobalConstant.HTTPHOST + "/s3", String.class))).contains(payload);
    }

    @Test
    void ledgerAndSkippedMessages() throws Exception {
        ReceiveMsgListener listener = ReceiveMsgListener.getInstance();
        // status 2 with authStatus 3 and an empty image link puts nothing on either queue, yet
        // onMessage still returns true, as it does for request_receipt and for an unknown request
        // name.
        assertThat(listener.onMessage(sealed("purchaserInvoiceMngtPushv4", invoice("2", "3", "")))).isTrue();
        assertThat(listener.onMessage(sealed("request_receipt", "{}"))).isTrue();
        assertThat(listener.onMessage(sealed("noSuchRequest", "{}"))).isTrue();
        // The 2-second wait covers all three messages above, so the ledger queue check needs only
        // 100 ms.
        assertThat(receiveJson("invoiceScanDownload", 2000)).isNull();
        assertThat(receiveJson("invoiceElectronicLedgerReceiptDownload", 100)).isNull();

        // Only authStatus changes, to 4, and the invoice now lands on the ledger queue with status
        // and receivedStatus 0, following the 2 → 0 row of the table below.
        listener.onMessage(sealed("purchaserInvoiceMngtPushv4", invoice("2", "4", "")));
        JSONObject ledger = receiveJson("invoiceElectronicLedgerReceiptDownload", 30000);
        assertThat(ledger.getJSONObject("invoiceMain").getString("status")).isEqualTo("0");
        assertThat(ledger.getJSONObject("invoiceMain").getString("receivedStatus")).isEqualTo("0");
        assertThat(ledger.getJSONObject("invoiceMain").getString("checkTime")).isEqualTo(time(CHECKED));
        assertThat(ledger.getJSONArray("invoiceDetails").getJSONObject(1).getBigDecimal("amountWithTax")).isEqualByComparingTo("45.20");
    }

    @Test
    void statusAndAuthStatusMappings() {
        // Each row is the pushed code and then the expected mapped code; null means no mapping, as
        // for status 3 and 4.
        String[][] statuses = {{"2", "0"}, {"1", "1"}, {"8", "3"}, {"7", "4"}, {"3", null}, {"4", null}};
        String[][] authStatuses = {{"2", "B1"}, {"4", "B3"}, {"8", "B8"}, {"1", "B9"}, {"6", "B11"}, {"5", "B5"}, {"7", null}};
        PurchaserInvoiceMngtPush push = new PurchaserInvoiceMngtPush();
        // The builders are called here with no line items.
        push.setDetails(new ArrayList<>());
        for (String[] status : statuses) {
            push.setStatus(status[0]);
            InvoiceScan.InvoiceMain scan = pushListener.buildInvoiceScan(push).getInvoiceMain();
            InvoiceElectronicLedgerReceipt.InvoiceMain ledger = pushListener.buildInvoiceElectronicLedgerReceipt(push).getInvoiceMain();
            // containsOnly requires all four mapped fields, scan and ledger, status and
            // receivedStatus, to equal the one expected value.
            assertThat(new String[] {scan.getStatus(), scan.getReceivedStatus(), ledger.getStatus(), ledger.getReceivedStatus()})
                    .as("status " + status[0]).containsOnly(status[1]);
        }
        // status stays at the last row's value, 4, while the auth codes are tried, so
        // electronicLedgerFlag is checked against authStatus alone.
        for (String[] authStatus : authStatuses) {
            push.setAuthStatus(authStatus[0]);
            assertThat(pushListener.buildInvoiceScan(push).getInvoiceMain().getElectronicLedgerFlag()).isEqualTo(authStatus[1]);
            assertThat(pushListener.buildInvoiceElectronicLedgerReceipt(push).getInvoiceMain().getElectronicLedgerFlag()).isEqualTo(authStatus[1]);
        }
    }
}
