/*
 * Drives the /api-pur endpoints through MockMvc with JSON bodies and checks the parsed JSON
 * replies, with code 1 marking success. Uploads carry the file as Base64 with a suffix and a
 * serial number, and the OCR tests chain an upload's taskId into a result query. Output capture
 * lets the size test read the log line the application writes when it sends a recognition request,
 * so the size actually sent can be checked.
 */
package com.elrotia.bsc.app.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.TestImages;
import com.elrotia.bsc.app.constant.GlobalConstant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The calls that go through the platform's HTTP gateway; the stand-in in stubs/ must be running.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class PlatformApiTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * The reply is read as UTF-8 because its messages hold Chinese text; only the JSON body is
     * examined, never the HTTP status.
     */
    private JSONObject call(String path, JSONObject body) throws Exception {
        return JSONObject.parseObject(mockMvc.perform(post("/api-pur/" + path)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * seriNo is always TEST-OCR; the size test finds its log line through this value as requestId.
     */
    private JSONObject upload(byte[] file, String suffix) throws Exception {
        JSONObject body = new JSONObject();
        body.put("fileEncode", Base64.getEncoder().encodeToString(file));
        body.put("fileSuffix", suffix);
        body.put("seriNo", "TEST-OCR");
        return call("ocr/upload", body);
    }

    /**
     * ocrResultMapsTheRecognisedFields expects these same values back under the application's
     * names, e.g. totalAmount 100.00 as amountWithoutTax and totalAmountTaxNum 113.00 as
     * amountWithTax.
     */
    private static byte[] invoiceImage() throws Exception {
        return TestImages.png(40, 40, "invoiceNo", "87654321", "invoiceCode", "044031900111", "invoiceTime", "20261201",
                "totalAmount", "100.00", "totalAmountTaxNum", "113.00", "checkCode", "12345678901234567890", "invoiceType", "s");
    }

    @Test
    void ofdFileVerifyIsSentWithTheCustomerNo() throws Exception {
        // customerNo is absent from the request yet expected as bsc-client in the result, so it is
        // added on the way to the platform.
        JSONObject answer = call("ofdFileVerify/upload", JSONObject.parseObject("{\"invoiceNo\":\"87654321\",\"ofdFile\":\"UEsDBA==\"}"));

        assertThat(answer.getString("code")).isEqualTo("1");
        assertThat(answer.getJSONObject("result").getString("customerNo")).isEqualTo("bsc-client");
        assertThat(answer.getJSONObject("result").getString("ofdFile")).isEqualTo("UEsDBA==");
    }

    @Test
    void ocrUploadSendsTheImageAndRemovesTheTempFile() throws Exception {
        // Counts the files in the upload folder first; an equal count after the upload shows the
        // decoded temp file was deleted again.
        File folder = new File(GlobalConstant.filePath);
        folder.mkdirs();
        int before = folder.list().length;

        JSONObject answer = upload(invoiceImage(), ".png");

        assertThat(answer.getString("code")).isEqualTo("1");
        assertThat(answer.getJSONObject("result").getString("taskId")).isNotEmpty();
        assertThat(folder.list()).hasSize(before);
    }

    @Test
    void ocrResultMapsTheRecognisedFields() throws Exception {
        // A real upload supplies the taskId, so the result query refers to a task the platform
        // knows.
        String taskId = upload(invoiceImage(), ".png").getJSONObject("result").getString("taskId");

        JSONObject answer = call("ocr/result", JSONObject.parseObject("{\"taskId\":\"" + taskId + "\"}"));

        assertThat(answer.getString("code")).isEqualTo("1");
        JSONObject result = answer.getJSONObject("result");
        assertThat(result.getString("invoiceNo")).isEqualTo("87654321");
        assertThat(result.getString("invoiceCode")).isEqualTo("044031900111");
        assertThat(result.getString("paperDrewDate")).isEqualTo("20261201");
        assertThat(result.getString("amountWithoutTax")).isEqualTo("100.00");
        assertThat(result.getString("amountWithTax")).isEqualTo("113.00");
        assertThat(result.getString("checkCode")).isEqualTo("12345678901234567890");
        assertThat(result.getString("invoiceType")).isEqualTo("s");
        // discernStatus is expected as 1 for a known task.
        assertThat(result.getString("discernStatus")).isEqualTo("1");

        // An unknown taskId gives code 0 and an empty result object rather than an error code.
        JSONObject unknown = call("ocr/result", JSONObject.parseObject("{\"taskId\":\"no-such-task\"}"));
        assertThat(unknown.getString("code")).isEqualTo("0");
        assertThat(unknown.getJSONObject("result")).isEmpty();
    }

    @Test
    void invoiceVerifyUploadAnswersWithThePlatformResult() throws Exception {
        JSONObject answer = call("invoiceVerify/upload", JSONObject.parseObject("{\"invoiceNo\":\"87654321\",\"invoiceCode\":\"044031900111\"}"));

        assertThat(answer.getString("code")).isEqualTo("1");
        assertThat(answer.getJSONObject("result").getString("invoiceCode")).isEqualTo("044031900111");
        assertThat(answer.getJSONObject("result").getString("customerNo")).isEqualTo("bsc-client");
    }

    @Test
    void ocrUploadChecksSuffixAndSizeAndShrinksLargeImages(CapturedOutput output) throws Exception {
        // A .txt suffix is refused with code -1 before any size or image handling.
        JSONObject text = upload("plain text".getBytes(StandardCharsets.UTF_8), ".txt");
        assertThat(text.getString("code")).isEqualTo("-1");
        assertThat(text.getString("message")).isEqualTo("文件格式不支持");

        // A suffix holding ../ parts is refused with the same message even though it ends in .png.
        JSONObject outside = upload(invoiceImage(), "/../../outside.png");
        assertThat(outside.getString("message")).isEqualTo("文件格式不支持");

        // A 2 × 2 PNG, well under one kilobyte, is refused with code -1 and the size-0 message.
        JSONObject tiny = upload(TestImages.png(2, 2), ".png");
        assertThat(tiny.getString("code")).isEqualTo("-1");
        assertThat(tiny.getString("message")).isEqualTo("文件大小0");

        // 600 × 600 pixels × 3 bytes is 1,080,000 bytes, about 1054 KB, since random pixels barely
        // compress; the next line checks it is over 800 KB.
        byte[] large = TestImages.png(600, 600);
        assertThat(large.length / 1024).isGreaterThan(800);
        JSONObject shrunk = upload(large, ".png");
        assertThat(shrunk.getString("code")).isEqualTo("1");
        // The log line ends in the size actually sent after requestId=TEST-OCR; the regex captures
        // that number and expects at most 800, so an image over 800 KB is shrunk before sending.
        Matcher sent = Pattern.compile("单票识别发起 .*requestId=TEST-OCR , (\\d+)").matcher(output.getOut());
        assertThat(sent.find()).isTrue();
        assertThat(Integer.parseInt(sent.group(1))).isLessThanOrEqualTo(800);

        // A PDF header padded with zero bytes to 900 KB is still accepted with a taskId, so the
        // size check above does not refuse PDFs.
        byte[] largePdf = Arrays.copyOf("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII), 900 * 1024);
        JSONObject pdf = upload(largePdf, ".pdf");
        assertThat(pdf.getString("code")).isEqualTo("1");
        assertThat(pdf.getJSONObject("result").getString("taskId")).isNotEmpty();
    }
}
