/*
 * Exposes five JSON endpoints under /api-pur for invoice lookup, OFD file verification, OCR upload
 * and result retrieval, and invoice verification upload. Each handler binds the whole request body
 * to a JSONObject and returns whatever the matching InvoiceService method returns. Nothing is
 * validated, transformed or caught here.
 */
package com.elrotia.bsc.app.api;

import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.service.InvoiceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api-pur")
public class BSCController {

    private static final Logger log = LoggerFactory.getLogger(BSCController.class);

    /**
     * All five handlers delegate to this single field-injected service.
     */
    @Autowired
    private InvoiceService invoiceService;

    /**
     * 查询发票信息
     */
    @RequestMapping(value = "/queryInvoiceInfo")
    @ResponseBody
    public JSONObject queryInvoiceInfo(@RequestBody JSONObject requestParam) {
        return invoiceService.queryInvoiceInfo(requestParam);
    }

    /**
     * ofd文件验真
     */
    @RequestMapping(value = "/ofdFileVerify/upload")
    @ResponseBody
    public JSONObject ofdFileVerify(@RequestBody JSONObject requestParam) {
        return invoiceService.ofdFileVerify(requestParam);
    }

    /**
     * ocr文件上传，调用ocr识别平台，实现ocr上传识别
     */
    @RequestMapping(value = "/ocr/upload")
    @ResponseBody
    public JSONObject ocrUpload(@RequestBody JSONObject requestParam) {
        return invoiceService.ocrUpload(requestParam);
    }

    /**
     * ocr文件上传，获取ocr识别结果
     */
    @RequestMapping(value = "/ocr/result")
    @ResponseBody
    public JSONObject ocrResult(@RequestBody JSONObject requestParam) {
        return invoiceService.ocrResult(requestParam);
    }

    @RequestMapping(value = "/invoiceVerify/upload")
    @ResponseBody
    public JSONObject invoiceVerifyUpload(@RequestBody JSONObject requestParam) {
        return invoiceService.invoiceVerifyUpload(requestParam);
    }



}
