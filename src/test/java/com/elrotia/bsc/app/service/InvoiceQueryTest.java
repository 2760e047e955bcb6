package com.elrotia.bsc.app.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class InvoiceQueryTest {

    private static final String CODE = "044031900111";
    private static final String NO = "87654321";
    private static final String DIGITAL_NO = "24442000000012345678";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeEach
    void invoices() {
        jdbc.update("DELETE FROM tiwin10 WHERE invoice_no IN (?, ?)", NO, DIGITAL_NO);
        jdbc.update("DELETE FROM tiwin11 WHERE invoice_no IN (?, ?)", NO, DIGITAL_NO);
        jdbc.update("INSERT INTO tiwin10 VALUES (?, ?, '91440300TEST00001X', 113.00), (?, NULL, '91440300TEST00002X', 226.50)",
                NO, CODE, DIGITAL_NO);
        jdbc.update("INSERT INTO tiwin11 VALUES (?, ?, '办公用品', 100.00), (?, ?, '运输服务', 13.00), (?, NULL, '咨询服务', 226.50)",
                NO, CODE, NO, CODE, DIGITAL_NO);
    }

    private JSONObject query(String body) throws Exception {
        return JSONObject.parseObject(mockMvc.perform(post("/api-pur/queryInvoiceInfo")
                .contentType(MediaType.APPLICATION_JSON).content(body)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void findsTheInvoiceAndItsLinesByCodeAndNumber() throws Exception {
        JSONObject answer = query("{\"invoiceCode\":\"" + CODE + "\",\"invoiceNo\":\"" + NO + "\"}");

        assertThat(answer.getString("code")).isEqualTo("1");
        JSONObject result = answer.getJSONObject("result");
        assertThat(result.getJSONObject("invoiceMain").getString("sellerTaxNo")).isEqualTo("91440300TEST00001X");
        assertThat(result.getJSONArray("invoiceDetails")).extracting("cargoName").containsExactlyInAnyOrder("办公用品", "运输服务");
    }

    @Test
    void keyCombinationRules() throws Exception {
        JSONObject digital = query("{\"invoiceNo\":\"" + DIGITAL_NO + "\"}");
        assertThat(digital.getString("code")).isEqualTo("1");
        assertThat(digital.getJSONObject("result").getJSONObject("invoiceMain").getString("amountWithTax")).isEqualTo("226.50");
        assertThat(digital.getJSONObject("result").getJSONArray("invoiceDetails")).hasSize(1);

        JSONObject bySeller = query("{\"sellerTaxNo\":\"91440300TEST00001X\",\"invoiceNo\":\"" + NO + "\",\"amountWithTax\":\"113.00\"}");
        assertThat(bySeller.getJSONObject("result").getJSONObject("invoiceMain").getString("invoiceCode")).isEqualTo(CODE);

        JSONObject empty = query("{\"invoiceNo\":\"\",\"invoiceCode\":\"\",\"sellerTaxNo\":\"\",\"amountWithTax\":\"\"}");
        assertThat(empty.getString("code")).isEqualTo("-1");
        assertThat(empty.getString("message")).isEqualTo("查询参数不能全为空");

        JSONObject numberAlone = query("{\"invoiceNo\":\"" + NO + "\"}");
        assertThat(numberAlone.getString("code")).isEqualTo("-1");
        assertThat(numberAlone.getString("message")).startsWith("仅支持发票代码+发票号码");

        JSONObject noMatch = query("{\"invoiceCode\":\"999999999999\",\"invoiceNo\":\"" + NO + "\"}");
        assertThat(noMatch.getString("code")).isEqualTo("1");
        assertThat(noMatch.getJSONObject("result")).isEmpty();
    }
}
