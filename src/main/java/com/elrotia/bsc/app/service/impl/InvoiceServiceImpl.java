/*
 * Serves invoice requests in two ways: queryInvoiceInfo reads stored header and detail rows
 * through the two DAOs, while the other methods call a remote platform. ofdFileVerify and
 * invoiceVerifyUpload add the customer number to the request and forward it through
 * PostHandle.pushData. ocrUpload writes a base64 file to disk, checks its type and size, shrinks
 * images and posts the file over HTTP. ocrResult later fetches recognition output by task id and
 * flattens its first entry. Every method returns a JSONObject with code and message; the
 * remote-call methods fall back to FAILED when no reply text is kept.
 */
package com.elrotia.bsc.app.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotia.bsc.app.constant.GlobalConstant;
import com.elrotia.bsc.app.dao.Tiwin10Dao;
import com.elrotia.bsc.app.dao.Tiwin11Dao;
import com.elrotia.bsc.app.entity.Tiwin10;
import com.elrotia.bsc.app.entity.Tiwin11;
import com.elrotia.bsc.app.handle.PostHandle;
import com.elrotia.bsc.app.service.InvoiceService;
import com.elrotia.bsc.app.util.DateUtils;
import com.elrotia.bsc.app.util.FileUtil;
import com.elrotia.bsc.app.util.Tools;
import com.elrotia.bsc.app.util.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @className：InvoiceServiceImpl
 * @description：invoice上传
 */
@Service("invoiceService")
public class InvoiceServiceImpl implements InvoiceService {
    private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

    /** Answered when the platform gives no answer or the call fails. */
    private static final String FAILED = "{\"code\":\"-1\",\"message\":\"请求平台失败\",\"result\":\"\"}";

    /**
     * Tiwin10 rows from this DAO become "invoiceMain" and Tiwin11 rows from tiwin11Dao become
     * "invoiceDetails" in queryInvoiceInfo.
     */
    @Autowired
    private Tiwin10Dao tiwin10Dao;

    @Autowired
    private Tiwin11Dao tiwin11Dao;

    @Autowired
    private PostHandle postHandle;

    /**
     * @makeupDeatails：查询发票信息
     * @input: [requestParam]
     * @return: com.alibaba.fastjson.JSONObject
     */
    @Override
    public JSONObject queryInvoiceInfo(JSONObject requestParam) {
        log.info("【***************查询发票信息请求报文***************】" + requestParam);
        // resultObject stays empty unless a row is found, so every reply, including error replies,
        // carries an object under "result".
        JSONObject resultObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        // A null requestParam throws at the first getString and ends in the catch block's "-1"
        // reply.
        try {
            String invoiceNo = requestParam.getString("invoiceNo");
            String invoiceCode = requestParam.getString("invoiceCode");
            String sellerTaxNo = requestParam.getString("sellerTaxNo");
            String amountWithTax = requestParam.getString("amountWithTax");

            // The same four-key map, null values included, feeds both query paths; which keys
            // actually filter is decided by the DAO query.
            Map map = new HashMap();
            map.put("invoiceNo", invoiceNo);
            map.put("invoiceCode", invoiceCode);
            map.put("sellerTaxNo", sellerTaxNo);
            map.put("amountWithTax", amountWithTax);

            //判断发票号码长度=20是全电发票
            if (invoiceNo != null && invoiceNo.length() == 20) {
                //全电发票-仅支持发票号码查询
                if (Tools.isEmpty(invoiceNo) && Tools.isEmpty(amountWithTax) && Tools.isEmpty(sellerTaxNo)) {
                    jsonObject.put("code", "-1");
                    jsonObject.put("message", "全电发票-查询参数不能全为空");
                    jsonObject.put("result", resultObject);
                    return jsonObject;
                } else if (Tools.isEmpty(amountWithTax) != Tools.isEmpty(sellerTaxNo)) {
                    jsonObject.put("code", "-1");
                    jsonObject.put("message", "全电发票-仅支持发票号码或者销方税号+发票号码+不含税金额,2种组合");
                    jsonObject.put("result", resultObject);
                    return jsonObject;
                }
                // Only the first header row is used, and its invoiceNo alone keys the detail
                // lookup. No match still yields code "1" with an empty result object.
                List<Tiwin10> mainList = tiwin10Dao.getInvoiceInfo(map);
                if (mainList != null && mainList.size() > 0) {
                    Map map2 = new HashMap();
                    map2.put("invoiceNo", mainList.get(0).getInvoiceNo());
                    List<Tiwin11> detaillist = tiwin11Dao.getInvoiceDetailInfo(map2);
                    Tiwin10 tiwin10 = mainList.get(0);
                    resultObject.put("invoiceMain", tiwin10);
                    resultObject.put("invoiceDetails", detaillist);
                }
                jsonObject.put("code", "1");
                jsonObject.put("message", "查询成功");
                jsonObject.put("result", resultObject);
                log.info("【***************全电发票-查询发票信息返回***************】" + jsonObject);
                return jsonObject;
            }
            // Reached for a null invoiceNo or any length other than 20; all four fields empty is
            // refused outright.
            if (Tools.isEmpty(invoiceNo) && Tools.isEmpty(invoiceCode)
                    && Tools.isEmpty(amountWithTax) && Tools.isEmpty(sellerTaxNo)) {
                jsonObject.put("code", "-1");
                jsonObject.put("message", "查询参数不能全为空");
                jsonObject.put("result", resultObject);
                return jsonObject;
            } else if (!Tools.isEmpty(invoiceNo) && !Tools.isEmpty(invoiceCode) ||
                    (!Tools.isEmpty(amountWithTax) && !Tools.isEmpty(sellerTaxNo) && !Tools.isEmpty(invoiceNo))) {
                //增值税发票-查询
                List<Tiwin10> mainList = tiwin10Dao.getInvoiceInfo(map);
                if (mainList != null && mainList.size() > 0) {
                    Map map2 = new HashMap();
                    map2.put("invoiceNo", mainList.get(0).getInvoiceNo());
                    // Here the detail lookup is keyed by both number and code of the first header
                    // row, unlike the 20-character path.
                    map2.put("invoiceCode", mainList.get(0).getInvoiceCode());
                    List<Tiwin11> detaillist = tiwin11Dao.getInvoiceDetailInfo(map2);
                    Tiwin10 tiwin10 = mainList.get(0);
                    resultObject.put("invoiceMain", tiwin10);
                    resultObject.put("invoiceDetails", detaillist);
                }
                jsonObject.put("code", "1");
                jsonObject.put("message", "查询成功");
                jsonObject.put("result", resultObject);
                log.info("【***************查询发票信息返回***************】" + jsonObject);
                return jsonObject;
            } else {
                jsonObject.put("code", "-1");
                jsonObject.put("message", "仅支持发票代码+发票号码或者销方税号+发票号码+不含税金额,2种组合");
                jsonObject.put("result", resultObject);
                return jsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("【***************查询发票信息接口异常***************】" + e.getMessage());
            jsonObject.put("code", "-1");
            jsonObject.put("message", "查询失败");
            jsonObject.put("result", resultObject);
            log.info("【***************查询发票信息返回***************】" + jsonObject);
            return jsonObject;
        }
    }

    /**
     * @methodsName: ofdFileVerify
     * @description: ofd文件上传验真、页面传递的ofd
     * @param: [requestParam]
     * @return: com.alibaba.fastjson.JSONObject
     */
    @Override
    public JSONObject ofdFileVerify(JSONObject requestParam) {
        String resultParam = "";
        try {
            log.info("【***************ofd文件接口验真请求报文***************】" + requestParam);
            // Mutates the caller's object: customerNo is added before the request is serialized
            // and sent.
            requestParam.put("customerNo", GlobalConstant.APOLLO_CUSTOMER_NO);
            //消息流水号
            resultParam = postHandle.pushData(GlobalConstant.ofdFileVerify, requestParam.toString(),
                    DateUtils.format(new Date(), "yyyyMMddHHmmss") + ((int) (Math.random() * 90000) + 10000));
            log.info("【***************ofd文件接口验真请求返回报文***************】" + resultParam);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("【***************ofd文件接口验真请求接口异常***************】" + e.getMessage());
        }
        // If pushData throws or gets no answer, the FAILED object is returned.
        return JSONObject.parseObject(Tools.isEmpty(resultParam) ? FAILED : resultParam);
    }


    /**
     * @methodsName：ocrUpload
     * @description：PNG，PDF，JPG文件上传
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    @Override
    public JSONObject ocrUpload(JSONObject requestParam) {
        String resultParam = "";
        String fileUrl = null;
        File file = null;
        long fsize = 0;
        try {
            // fileSuffix is appended directly to a random UUID, so it must carry its own dot, e.g.
            // ".jpg" gives "<uuid>.jpg". seriNo becomes the serialNo in the request body.
            String fileBase64 = requestParam.getString("fileEncode");
            String fileSuffix = requestParam.getString("fileSuffix");
            String serialNo = requestParam.getString("seriNo");
            String filePath = GlobalConstant.filePath;
            String fileName = UUID.randomUUID() + fileSuffix;  //文件名称
            // Both paths are made canonical so the check sees the real parent folder. A suffix
            // holding a separator, e.g. "/x.jpg", resolves to baseDir/<uuid>/x.jpg; its parent
            // differs from baseDir, so the request is refused before anything is written.
            File baseDir = new File(StringUtils.defaultString(filePath)).getCanonicalFile();
            File targetFile = new File(baseDir, fileName).getCanonicalFile();
            if (!baseDir.equals(targetFile.getParentFile())) {
                JSONObject invalidResult = new JSONObject();
                invalidResult.put("code", "-1");
                invalidResult.put("message", "文件格式不支持");
                invalidResult.put("status", "-1");
                resultParam = JSON.toJSONString(invalidResult);
                return JSONObject.parseObject(resultParam);
            }
            // The decoded file is written under filePath with the generated name. From here on
            // fileUrl is set, so later failures can delete the file.
            File convertedFile = ZipHelper.convertBase64ToFile(fileBase64, filePath, fileName);//转换文件
            fileUrl = convertedFile.getPath();
            JSONObject result = new JSONObject();
            //文件格式判断、jpg，png，pdf
            String index = StringUtils.substringAfterLast(fileUrl, ".");
            if (!"jpg".equalsIgnoreCase(index)
                    && !"jpeg".equalsIgnoreCase(index)
                    && !"png".equalsIgnoreCase(index)
                    && !"pdf".equalsIgnoreCase(index)) {
                result.put("code", "-1");
                result.put("message", "文件格式不支持");
                result.put("status", "-1");
                resultParam = JSON.toJSONString(result);
                FileUtil.deleteFile(fileUrl);
                return JSONObject.parseObject(resultParam);
            }
            // A fresh client is built for each call and shut down once the response body has been
            // read.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(GlobalConstant.HTTPHOST);
            httpPost.setHeader("Authentication", GlobalConstant.AUTHENTICATION);
            httpPost.setHeader("action", GlobalConstant.ocrUpload);
            httpPost.setHeader("Accept-Encoding", "gzip, deflate, br");
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("tenant-id", "mcdonalds");
            httpPost.setHeader("rpcType", "http");
            // This header serial number is generated per request and is independent of the
            // seriNo-based serialNo placed in the body.
            httpPost.setHeader("serialNo", DateUtils.format(new Date(), "yyyyMMddHHmmss") + ((int) (Math.random() * 90000) + 10000));

            file = new File(fileUrl);
            log.info("============upload file info======================");
            // Integer division gives whole kilobytes, so any file under 1024 bytes counts as 0 and
            // is refused, e.g. 900 bytes / 1024 = 0.
            fsize = file.length() / 1024;
            if (fsize == 0) {
                result.put("code", "-1");
                result.put("message", "文件大小0");
                result.put("status", "-1");
                resultParam = JSON.toJSONString(result);
                FileUtil.deleteFile(fileUrl);
                return JSONObject.parseObject(resultParam);
            }
            // 压缩直到文件不超过800KB; a PDF is sent as it is, as the image library cannot read it
            while (true) {
                if (fsize <= 800 || "pdf".equalsIgnoreCase(index)) {
                    break;
                }

                log.info("图片压缩：requestId={} >> {}", serialNo, fsize);
                // Each pass overwrites the file in place, scaling width and height by 0.75 (about
                // 56% of the pixels) at quality 0.8. It then measures fsize again; the loop ends
                // only once the size is 800 KB or less.
                Thumbnails.of(fileUrl).scale(0.75).outputQuality(0.8f).toFile(fileUrl);
                file = new File(fileUrl);
                fsize = file.length() / 1024;
            }

            log.info("单票识别发起  图片名称：{}  >> requestId={} , {}", file.getName(), serialNo, fsize);
            // OcrRequest is built with fixed title, scene and group values. Its file field is read
            // again from fileUrl, so it holds the compressed content.
            OcrRequest ocrRequest = OcrRequest.builder()
                    .title("示例餐饮")
                    .callbackUrl("")
                    .scene(4)
                    .customerNo(GlobalConstant.APOLLO_CUSTOMER_NO)
                    .serialNo(serialNo)
                    .group("1254339860195135488")
                    .file(ZipHelper.getFile64AndGzip(fileUrl))
                    .fileSuffix(fileSuffix)
                    .build();
            // The body is the request serialized as UTF-8 JSON, including the encoded file.
            httpPost.setEntity(new StringEntity(JSON.toJSONString(ocrRequest), "utf-8"));
            System.out.println("=====ocrRequest====" + JSON.toJSONString(ocrRequest));
            HttpResponse response = httpClient.execute(httpPost);
            // The body is kept whatever the HTTP status is. It must be JSON text for the code
            // check below and for the final parse.
            resultParam = EntityUtils.toString(response.getEntity());
            httpClient.getConnectionManager().shutdown();
            log.info("单票识别返回：requestId={} >> {}", serialNo, resultParam);
            // The temp file is deleted here when the response has a non-empty code, and in the
            // catch block on an exception.
            if (resultParam != null && Tools.notEmpty(JSON.parseObject(resultParam).getString("code"))) {
                FileUtil.deleteFile(fileUrl);
            }
        } catch (Exception e) {
            log.error("单票识别请求平台失败", e);
            String errorMessage = e.getMessage();
            // On a 413 the image is shrunk one more step but not resent; the FAILED object is
            // returned.
            if (StringUtils.contains(errorMessage, "413 Request Entity Too Large")) {
                try {
                    Thumbnails.of(fileUrl).scale(0.75).outputQuality(0.8f).toFile(fileUrl);
                } catch (IOException ioException) {
                    log.error("单票识别请求平台失败 压缩", ioException);
                }
            }
            // fileUrl is still null when the failure happened before the file was written; in that
            // case there is nothing to delete.
            if (fileUrl != null) {
                FileUtil.deleteFile(fileUrl);
            }
        }
        // On every early return resultParam is parsed from JSON text; on an exception it is left
        // as "" and the FAILED object is returned.
        return JSONObject.parseObject(Tools.isEmpty(resultParam) ? FAILED : resultParam);
    }

    /**
     * @methodsName：ocrResult
     * @description：PNG，PDF，JPG文件识别结果查询
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    @Override
    public JSONObject ocrResult(JSONObject requestParam) {
        String resultParam = "";
        try {
            log.info("【***************PNG，PDF，JPG文件识别结果查询请求报文***************】" + requestParam);
            // The query goes to the same host as the upload. The task is named only by the action
            // header and a taskIds header built as a JSON array, e.g. taskId "t1" gives ["t1"].
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(GlobalConstant.HTTPHOST);
            httpGet.setHeader("Authentication", GlobalConstant.AUTHENTICATION);
            httpGet.setHeader("action", GlobalConstant.ocrResult);
            httpGet.setHeader("Accept-Encoding", "deflate");
            httpGet.setHeader("Content-Type", "application/json");
            httpGet.setHeader("rpcType", "http");
            httpGet.setHeader("serialNo", DateUtils.format(new Date(), "yyyyMMddHHmmss") + ((int) (Math.random() * 90000) + 10000));
            httpGet.setHeader("tenant-id", "mcdonalds");
            httpGet.setHeader("taskIds", "[\"" + requestParam.getString("taskId") + "\"]");
            HttpResponse response = httpClient.execute(httpGet);
            String sassresultParam = EntityUtils.toString(response.getEntity());
            httpClient.getConnectionManager().shutdown();
            log.info("【***************PNG，PDF，JPG文件识别结果查询请求平台返回报文***************】" + sassresultParam);
            JSONObject jsonObject = new JSONObject();
            if (sassresultParam != null) {
                String code = JSONObject.parseObject(sassresultParam).getString("code");
                String message = JSONObject.parseObject(sassresultParam).getString("message");
                JSONObject paramObject = new JSONObject();
                // On code "1", only element 0 of the result array is read. An empty array throws,
                // the exception is caught, and FAILED is returned.
                if ("1".equals(code)) {
                    JSONArray result = JSON.parseArray(JSON.parseObject(sassresultParam).get("result").toString());
                    String discernStatus = result.getJSONObject(0).getString("discernStatus");
                    // Fields are copied with new names: invoiceTime becomes paperDrewDate,
                    // totalAmount becomes amountWithoutTax and totalAmountTaxNum becomes
                    // amountWithTax. Any missing key becomes "".
                    if (result.getJSONObject(0).containsKey("discernResult")) {
                        String discernResult = result.getJSONObject(0).getString("discernResult");
                        if (JSONObject.parseObject(discernResult).containsKey("invoiceNo")) {
                            paramObject.put("invoiceNo", JSONObject.parseObject(discernResult).getString("invoiceNo"));
                        } else {
                            paramObject.put("invoiceNo", "");
                        }
                        if (JSONObject.parseObject(discernResult).containsKey("invoiceCode")) {
                            paramObject.put("invoiceCode", JSONObject.parseObject(discernResult).getString("invoiceCode"));
                        } else {
                            paramObject.put("invoiceCode", "");
                        }
                        if (JSONObject.parseObject(discernResult).containsKey("invoiceTime")) {
                            paramObject.put("paperDrewDate", JSONObject.parseObject(discernResult).getString("invoiceTime"));
                        } else {
                            paramObject.put("paperDrewDate", "");
                        }
                        if (JSONObject.parseObject(discernResult).containsKey("totalAmount")) {
                            paramObject.put("amountWithoutTax", JSONObject.parseObject(discernResult).getString("totalAmount"));
                        } else {
                            paramObject.put("amountWithoutTax", "");
                        }
                        if (JSONObject.parseObject(discernResult).containsKey("totalAmountTaxNum")) {
                            paramObject.put("amountWithTax", JSONObject.parseObject(discernResult).getString("totalAmountTaxNum"));
                        } else {
                            paramObject.put("amountWithTax", "");
                        }
                        if (JSONObject.parseObject(discernResult).containsKey("checkCode")) {
                            paramObject.put("checkCode", JSONObject.parseObject(discernResult).getString("checkCode"));
                        } else {
                            paramObject.put("checkCode", "");
                        }
                        paramObject.put("discernStatus", discernStatus);
                        if (JSONObject.parseObject(discernResult).containsKey("invoiceType")) {
                            paramObject.put("invoiceType", JSONObject.parseObject(discernResult).getString("invoiceType"));
                        } else {
                            paramObject.put("invoiceType", "");
                        }
                    } else {
                        paramObject.put("invoiceNo", "");
                        paramObject.put("invoiceCode", "");
                        paramObject.put("paperDrewDate", "");
                        paramObject.put("amountWithoutTax", "");
                        paramObject.put("amountWithTax", "");
                        paramObject.put("checkCode", "");
                        paramObject.put("invoiceType", "");
                        paramObject.put("discernStatus", discernStatus);
                    }
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                    jsonObject.put("result", paramObject);
                    resultParam = jsonObject.toJSONString();
                } else {
                    jsonObject.put("code", code);
                    jsonObject.put("message", message);
                    jsonObject.put("result", paramObject);
                    resultParam = jsonObject.toJSONString();
                }
            } else {
                // Here "result" is the string "" rather than an object, unlike the other branches.
                jsonObject.put("code", "-1");
                jsonObject.put("message", "接口网络异常");
                jsonObject.put("result", "");
                resultParam = jsonObject.toJSONString();
            }
            log.info("【***************PNG，PDF，JPG文件识别结果查询请求DMZ返回报文***************】" + resultParam);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("【***************PNG，PDF，JPG文件识别结果查询请求接口异常***************】" + e.getMessage());
        }
        // resultParam is still "" only when an exception occurred before it was set, and then
        // FAILED is returned.
        return JSONObject.parseObject(Tools.isEmpty(resultParam) ? FAILED : resultParam);
    }

    /**
     * @methodsName：invoiceVerifyUpload
     * @description：发票验真上传
     * @params：requestParam:请求报文
     * @return：返回jsonObject报文
     */
    @Override
    public JSONObject invoiceVerifyUpload(JSONObject requestParam) {
        String resultParam = "";
        try {
            String serialNo="";
            // A non-empty invoiceNo serves as the serial number passed to pushData; otherwise a
            // timestamp plus a five-digit random number is generated.
            if(!Tools.isEmpty(requestParam.getString("invoiceNo"))){
                serialNo=requestParam.getString("invoiceNo");
            }else{
                serialNo = DateUtils.format(new Date(), "yyyyMMddHHmmss") + ((int) (Math.random() * 90000) + 10000);
            }
            // The caller's object gains customerNo before it is logged and sent.
            requestParam.put("customerNo",GlobalConstant.APOLLO_CUSTOMER_NO);
            log.info("【***************发票验真请求报文***************】" + requestParam);
            resultParam = postHandle.pushData(GlobalConstant.invoiceVerifyUpload, requestParam.toString(), serialNo);
            log.info("【***************发票验真请求返回报文***************】" + resultParam);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("【***************发票验真请求接口异常***************】" + e.getMessage());
        }
        // As in ofdFileVerify, a reply that is not JSON text makes this parse throw to the caller,
        // because it sits outside the try.
        return JSONObject.parseObject(Tools.isEmpty(resultParam) ? FAILED : resultParam);
    }
}
