package com.elrotia.bsc.app.service;

import com.alibaba.fastjson.JSONObject;

/**
 * @className：InvoiceService
 * @description：InvoiceService
 */
public interface InvoiceService {
    /**
     * @makeupDeatails：查询发票信息
     * @input: [requestParam]
     * @return: com.alibaba.fastjson.JSONObject
     */
    JSONObject queryInvoiceInfo(JSONObject requestParam);

    /**
     *@methodsName: ofdFileVerify
     *@description:   ofd文件上传验真、页面传递的ofd
     *@param: [requestParam]
     *@return: com.alibaba.fastjson.JSONObject
     */
    JSONObject ofdFileVerify(JSONObject requestParam);

    /**
     * @methodsName：ocrUpload
     * @description：PNG，PDF，JPG文件上传
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    JSONObject ocrUpload(JSONObject requestParam);

    /**
     * @methodsName：ocrResult
     * @description：PNG，PDF，JPG文件识别结果查询
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    JSONObject ocrResult(JSONObject requestParam);

    /**
     * @methodsName：invoiceVerifyUpload
     * @description：发票验真上传
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    JSONObject invoiceVerifyUpload(JSONObject requestParam);


}
