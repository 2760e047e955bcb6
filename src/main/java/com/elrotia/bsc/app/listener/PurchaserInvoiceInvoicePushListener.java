/*
 * Receives purchaser invoice sync messages, decides whether each invoice is a scanned one or a
 * ledger record, converts it into the matching outbound object and publishes it as JSON. The
 * listener method checks the message and then hands the rest of the work to an executor held in
 * QueueNames, so parsing, building and sending run off the caller's thread. Inside that task the
 * payload is parsed into PurchaserInvoiceMngtPush. A present recognition image URL routes it to
 * buildInvoiceScan; otherwise it goes to buildInvoiceElectronicLedgerReceipt. Both builders apply
 * the same status and auth-status code tables and convert detail amounts through zh.
 */
package com.elrotia.bsc.app.listener;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.elrotia.bsc.app.constant.QueueNames;
import com.elrotia.bsc.app.mq.MQMessageProducer;
import com.elrotia.bsc.app.pojo.InvoiceElectronicLedgerReceipt;
import com.elrotia.bsc.app.pojo.InvoiceScan;
import com.elrotia.bsc.app.pojo.PurchaserInvoiceMngtPush;
import com.elrotia.bsc.app.util.DateUtils;
import com.elrotia.bsc.app.util.JsonUtils;
import com.elrotia.bsc.app.util.Tools;
import com.xforceplus.apollo.msg.SealedMessage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The explicit bean name differs from the default one derived from the class name, so any lookup
 * by name must use this string.
 */
@Component("purchaserInvoicePushListener")
public class PurchaserInvoiceInvoicePushListener {
	private static final Logger log = LoggerFactory.getLogger(PurchaserInvoiceInvoicePushListener.class);
	/**
	 * Used from the executor's task rather than the thread that calls the listener; it is the only
	 * shared state in the class.
	 */
	@Autowired
	private MQMessageProducer producer;	
	/**
	 * 进项同步扫描
	 * @param sealedRecMessage
	 */
	public void purchaserInvoicePushListener(SealedMessage sealedRecMessage) {
		// Logs the whole message before validation; with a null message fastjson produces the text
		// null rather than failing.
		log.info("进项同步信息:" + JSON.toJSONString(sealedRecMessage));
		// A message missing its header or payload is dropped here, before any task is queued, and
		// nothing is sent for it.
		if (sealedRecMessage ==null || sealedRecMessage.getHeader()==null || sealedRecMessage.getPayload()==null ){
			log.info("receive netty data, but the parameter is empty.");
			return;
		}
		//采用线程池方式进行发票推送
		Thread thread = new Thread(() -> {
			try {
				// getObj() must be non-null; its toString() is expected to be JSON text that
				// Hutool maps onto PurchaserInvoiceMngtPush by field name.
				String object = sealedRecMessage.getPayload().getObj().toString();
				PurchaserInvoiceMngtPush purchaserInvoiceMngtPush = JSONUtil.toBean(object, PurchaserInvoiceMngtPush.class);
				//认证中、勾选中的数据不抛送队列
				if ("3".equals(purchaserInvoiceMngtPush.getAuthStatus())){
					log.info("【***************认证中、勾选中的数据不抛送队列***************】");
					return;
				}
				//判断发票是否为扫描
				String recogDeductionImageUrl = purchaserInvoiceMngtPush.getRecogDeductionImageUrl();
				String recogInvoiceImageUrl = purchaserInvoiceMngtPush.getRecogInvoiceImageUrl();
				// Blank means null, empty or whitespace only. Either URL on its own selects the
				// scan path; the ledger path is taken only when both are blank.
				if (StringUtils.isNotBlank(recogDeductionImageUrl) || StringUtils.isNotBlank(recogInvoiceImageUrl)){ //扫描进项发票
					InvoiceScan invoiceScan  = buildInvoiceScan(purchaserInvoiceMngtPush);
					log.info("【***************2.0扫描数据组装后下发***************】" + JsonUtils.writeObjectToJson(invoiceScan));
                    producer.doSend("invoiceScanDownload", JsonUtils.writeObjectToJson(invoiceScan), new HashMap<>());
				}else { //进项底账数据
                    InvoiceElectronicLedgerReceipt invoiceElectronicLedgerReceipt = buildInvoiceElectronicLedgerReceipt(purchaserInvoiceMngtPush);
                    log.info("【***************2.0底账数据组装后下发***************】" + JsonUtils.writeObjectToJson(invoiceElectronicLedgerReceipt));
                    producer.doSend("invoiceElectronicLedgerReceiptDownload", JsonUtils.writeObjectToJson(invoiceElectronicLedgerReceipt), new HashMap<>());
                }
			} catch (Exception e) {
				// The stack trace goes to standard error and only the message text is logged, so
				// the log line alone does not show where the failure happened.
				e.printStackTrace();
				log.error("【***************下发进项发票协同异常***************】" + e.getMessage());
			}
        });
		// Submission returns at once, so the caller never learns whether sending succeeded. The
		// relative order of sends for different messages depends on the executor's threads.
		QueueNames.purchaserInvoicePushExecutor.submit(thread);
	}
	
	
	/**
	 * 组装扫描发票下发数据
	 */
	public InvoiceScan  buildInvoiceScan(PurchaserInvoiceMngtPush purchaserInvoiceMngtPush){
		// Copies header fields one to one, translates the status, auth status and auth use codes,
		// formats two timestamps, then rebuilds every detail line. Any field with no source value,
		// and any code with no match, is left unset on the new objects.
		InvoiceScan invoiceScan = new InvoiceScan() ;
		InvoiceScan.InvoiceMain invoiceMain = new InvoiceScan.InvoiceMain();
		invoiceMain.setInvoiceNo(purchaserInvoiceMngtPush.getInvoiceNo()) ;
		// The invoice code is set only when Tools.isEmpty returns false, so an empty source code
		// leaves the target field at its default.
		if (!Tools.isEmpty(purchaserInvoiceMngtPush.getInvoiceCode())){
			invoiceMain.setInvoiceCode(purchaserInvoiceMngtPush.getInvoiceCode());
		}
		invoiceMain.setInvoiceType(purchaserInvoiceMngtPush.getInvoiceType());
		invoiceMain.setSellerTaxNo(purchaserInvoiceMngtPush.getSellerTaxNo());
		invoiceMain.setPurchaserTaxNo(purchaserInvoiceMngtPush.getPurchaserTaxNo());
		invoiceMain.setSellerName(purchaserInvoiceMngtPush.getSellerName());
		invoiceMain.setPurchaserName(purchaserInvoiceMngtPush.getPurchaserName());
		// The recognition response time is converted to a Date by DateUtils and printed with the
		// 14-digit pattern yyyyMMddHHmmss; when it is empty, scanTime stays unset.
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getRecogResponseTime())){
			Date date=DateUtils.writeLongToTimestamp(purchaserInvoiceMngtPush.getRecogResponseTime());
			String dateStr = DateUtils.format(date, "yyyyMMddHHmmss");
			invoiceMain.setScanTime(dateStr);
		}
		// The business tag is reused as the scan user id, and only when it is present.
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getBusinessTag())){
			invoiceMain.setScanUserId(purchaserInvoiceMngtPush.getBusinessTag());
		}
		invoiceMain.setPurchaserAddress(purchaserInvoiceMngtPush.getPurchaserAddress());
		invoiceMain.setPurchaserAddrTel(purchaserInvoiceMngtPush.getPurchaserAddrTel());
		invoiceMain.setPurchaserTel(purchaserInvoiceMngtPush.getPurchaserTel());
		invoiceMain.setSellerAddress(purchaserInvoiceMngtPush.getSellerAddress());
		invoiceMain.setSellerAddrTel(purchaserInvoiceMngtPush.getSellerAddrTel());
		invoiceMain.setSellerTel(purchaserInvoiceMngtPush.getSellerTel());
		invoiceMain.setPurchaserBankAccount(purchaserInvoiceMngtPush.getPurchaserBankAccount());
		invoiceMain.setPurchaserBankInfo(purchaserInvoiceMngtPush.getPurchaserBankNameAccount());
		invoiceMain.setPurchaserBankName(purchaserInvoiceMngtPush.getPurchaserBankName());
		invoiceMain.setCipherText(purchaserInvoiceMngtPush.getCipherText());
	    // Scan batch number and group flag are always set to empty strings rather than copied from
	    // the source.
	    invoiceMain.setScanBatchNo("");
	    invoiceMain.setGroupFlag("");
	    invoiceMain.setPaperDrewDate(purchaserInvoiceMngtPush.getPaperDrewDate());
	    invoiceMain.setAmountWithoutTax(purchaserInvoiceMngtPush.getAmountWithoutTax());
	    invoiceMain.setAmountWithTax(purchaserInvoiceMngtPush.getAmountWithTax());
	    invoiceMain.setTaxAmount(purchaserInvoiceMngtPush.getTaxAmount());

	    invoiceMain.setSellerBankName(purchaserInvoiceMngtPush.getSellerBankName());
		// Status table: 2 becomes 0, 1 stays 1, 8 becomes 3 and 7 becomes 4. The values 3 and 4
		// fall into an empty branch, and any other value also leaves status unset.
		if ("2".equals(purchaserInvoiceMngtPush.getStatus())){//以进代出
			invoiceMain.setStatus("0");
		} else if ("1".equals(purchaserInvoiceMngtPush.getStatus())){ //正常
			invoiceMain.setStatus("1");
		} else if ("3".equals(purchaserInvoiceMngtPush.getStatus()) || "4".equals(purchaserInvoiceMngtPush.getStatus())) {//待验真
		} else if ("8".equals(purchaserInvoiceMngtPush.getStatus())){ //待审核
			invoiceMain.setStatus("3");
		} else if ("7".equals(purchaserInvoiceMngtPush.getStatus())){ //待审核
			invoiceMain.setStatus("4");
		}

		invoiceMain.setRemark(purchaserInvoiceMngtPush.getRemark());
		String recogDeductionImageUrl = purchaserInvoiceMngtPush.getRecogDeductionImageUrl();
		String recogInvoiceImageUrl = purchaserInvoiceMngtPush.getRecogInvoiceImageUrl();
		// The deduction image URL wins when both are present; the invoice image URL is used only
		// as a fallback.
		if (Tools.notEmpty(recogDeductionImageUrl)){
			invoiceMain.setImageUrl(recogDeductionImageUrl);
		}else if (Tools.notEmpty(recogInvoiceImageUrl)){
			invoiceMain.setImageUrl(recogInvoiceImageUrl);
		}
		String pdfUrl = purchaserInvoiceMngtPush.getPdfUrl();
		invoiceMain.setPdfUrl(pdfUrl);
		// receivedStatus uses exactly the same table as status above, so the two fields carry the
		// same value or are both unset.
		if ("2".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("0");
		} else if ("1".equals(purchaserInvoiceMngtPush.getStatus())) {
			invoiceMain.setReceivedStatus("1");
		}else if ("3".equals(purchaserInvoiceMngtPush.getStatus()) || "4".equals(purchaserInvoiceMngtPush.getStatus())){ //待验真
		} else if ("8".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("3");  //待审核
		} else if ("7".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("4");  //待审核
		}
		//				         --C3：终端取消认证不抵扣
		//				        --C4：终端取消认证转不抵扣
		//				        --C5：终端取消认证
		//                      --C6：终端重新认证
		//                      --C7：终端取消代办
		//                      --B1：自动认证出错发票
		//                      --B2：自动认证成功发票
		//                      --B3：人工认证成功发票
		//                      --B4：其它(查验/驳回/重新下载验真等)
		//                      --B5：人工认证出错发票  （认证失败）
		//                      --B6：人工认证待审批发票
		//                      --B7：退回发票  （审批退回）
		//                      --B8：类2的认证失败 （认证异常）
		//                      --B9：类3的认证成功  (待认证)
		//                      --B10：终端取消勾选不抵扣
		//                      --B11: 审批通过，待认证
		if ("2".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			// Auth status table: 2 gives B1, 4 gives B3, 8 gives B8, 1 gives B9, 6 gives B11 and 5
			// gives B5. Any other value leaves the flag unset, including 3 when this method is
			// called directly rather than through the listener.
			invoiceMain.setElectronicLedgerFlag("B1");
		}else if ("4".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B3");
		}else if ("8".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B8");
		}else if ("1".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B9");
		}else if ("6".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B11");
		}else if ("5".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B5");
		}
		// The tax period is copied even when null, unlike authTime just below, which is set only
		// when present.
		invoiceMain.setTaxDeclarationPeriod(purchaserInvoiceMngtPush.getAuthTaxPeriod());
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getAuthBussiDate())){
			invoiceMain.setAuthTime(purchaserInvoiceMngtPush.getAuthBussiDate());
		}
		// Auth use follows the same pattern as status: 2 becomes 0 and 1 stays 1, while other
		// values leave authUse unset.
		if ("2".equals(purchaserInvoiceMngtPush.getAuthUse())){  //扫描-未出销项
			invoiceMain.setAuthUse("0");
		}else if ("1".equals(purchaserInvoiceMngtPush.getAuthUse())){  //扫描-已出销项
			invoiceMain.setAuthUse("1");
		}
		// Check time uses the same DateUtils conversion and pattern as scanTime.
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getCheckTime())){
			Date date=DateUtils.writeLongToTimestamp(purchaserInvoiceMngtPush.getCheckTime());
			String dateStr = DateUtils.format(date, "yyyyMMddHHmmss");
			invoiceMain.setCheckTime(dateStr);
		}
		invoiceMain.setEffectiveTaxAmount(purchaserInvoiceMngtPush.getEffectiveTaxAmount());
		// authFlag is the constant 2 on every scan message; the ledger builder sets no auth flag
		// at all.
		invoiceMain.setAuthFlag("2");
		invoiceMain.setRetreatStatus(purchaserInvoiceMngtPush.getRetreatStatus());
		invoiceMain.setRetreatRemark(purchaserInvoiceMngtPush.getRetreatRemark());
		invoiceMain.setChargeUpStatus(purchaserInvoiceMngtPush.getChargeUpStatus());

		invoiceScan.setInvoiceMain(invoiceMain);

		List<InvoiceScan.InvoiceDetails>  invoiceDetails = new ArrayList<>();
		List<PurchaserInvoiceMngtPush.DetailsBean> listdetails = purchaserInvoiceMngtPush.getDetails();
		// Details are rebuilt one for one, in input order. An empty list yields an empty detail
		// list, while a null list throws here and the listener's catch abandons the message.
		for (PurchaserInvoiceMngtPush.DetailsBean detail:listdetails) {
			InvoiceScan.InvoiceDetails invoiceDetails1 = new InvoiceScan.InvoiceDetails();
			if (!Tools.isEmpty(detail.getInvoiceCode())){
				invoiceDetails1.setInvoiceCode(detail.getInvoiceCode());
			}
			invoiceDetails1.setInvoiceNo(detail.getInvoiceNo());
			// Amount, quantity, price and discount fields go through zh, so blanks become 0.00
			// instead of null. The tax rate is copied unchanged and does not pass through
			// zhTaxRate.
			invoiceDetails1.setAmountWithoutTax(zh(detail.getAmountWithoutTax()));
			invoiceDetails1.setAmountWithTax(zh(detail.getAmountWithTax()));
			invoiceDetails1.setTaxAmount(zh(detail.getTaxAmount()));
			invoiceDetails1.setQuantity(zh(detail.getQuantity()));
			invoiceDetails1.setUnitPrice(zh(detail.getUnitPrice()));
			invoiceDetails1.setDiscountRate(zh(detail.getDiscountRate()));
			invoiceDetails1.setDiscountTax(zh(detail.getDiscountTax()));
			invoiceDetails1.setDiscountWithoutTax(zh(detail.getDiscountWithoutTax()));
			invoiceDetails1.setDiscountWithTax(zh(detail.getDiscountWithTax()));
			invoiceDetails1.setItemSpec(detail.getItemSpec());
			invoiceDetails1.setTaxItem(detail.getTaxItem());
			invoiceDetails1.setTaxRate(detail.getTaxRate());
			invoiceDetails1.setCargoCode(detail.getCargoCode());
			invoiceDetails1.setCargoName(detail.getCargoName());
			invoiceDetails1.setQuantityUnit(detail.getQuantityUnit());
			invoiceDetails.add(invoiceDetails1);
		}
			
		invoiceScan.setInvoiceDetails(invoiceDetails);
		
		return invoiceScan;
		
	}
	
	/**
	 * Converts text to BigDecimal. Empty input gives 0.00 with scale 2. Non-empty input keeps the
	 * scale written in the text, so "12.5" yields 12.5 and "3" yields 3. Non-numeric text throws
	 * NumberFormatException, which neither builder catches.
	 */
	public BigDecimal zh(String je){
		if (Tools.isEmpty(je)){
			return new BigDecimal("0.00").setScale(2, BigDecimal.ROUND_HALF_UP);
		}else {
			return new BigDecimal(je);
		}
	}
	
	
	
	/**
	 * Rounds a rate to the nearest whole number; multiplying and dividing by 1.00f change nothing,
	 * so Math.round decides the result. For example, "7.6" gives 8.0 and "0.13" gives 0.0. Empty
	 * text, unparsable text or any other exception yields 0.0.
	 */
	public Float zhTaxRate(String je){ 
		try{
			if( Tools.isEmpty(je) ){
				return Math.round(Float.valueOf("0") * 1.00f) / 1.00f;
			}else{
				return Math.round(Float.valueOf(je) * 1.00f) / 1.00f;
			}
		}catch(Exception e){
			return Math.round(Float.valueOf("0") * 1.00f) / 1.00f;
		}
	}
	
	
	/**
	 * Builds the ledger message from the same source object but with a narrower header. There are
	 * no image or PDF URLs, scan time, scan user, batch or group values, tax period, auth use,
	 * effective tax, retreat or charge-up fields, and no auth flag.
	 */
	public  InvoiceElectronicLedgerReceipt buildInvoiceElectronicLedgerReceipt(PurchaserInvoiceMngtPush purchaserInvoiceMngtPush){
		InvoiceElectronicLedgerReceipt invoiceElectronicLedgerReceipt = new InvoiceElectronicLedgerReceipt() ;
		InvoiceElectronicLedgerReceipt.InvoiceMain invoiceMain = new InvoiceElectronicLedgerReceipt.InvoiceMain();
		invoiceMain.setInvoiceNo(purchaserInvoiceMngtPush.getInvoiceNo()) ;
		// The invoice code is again set only when Tools.isEmpty returns false, matching the scan
		// builder.
		if (!Tools.isEmpty(purchaserInvoiceMngtPush.getInvoiceCode())){
			invoiceMain.setInvoiceCode(purchaserInvoiceMngtPush.getInvoiceCode());
		}
		invoiceMain.setInvoiceType(purchaserInvoiceMngtPush.getInvoiceType());
		invoiceMain.setSellerTaxNo(purchaserInvoiceMngtPush.getSellerTaxNo());
		invoiceMain.setPurchaserTaxNo(purchaserInvoiceMngtPush.getPurchaserTaxNo());
		invoiceMain.setRemark(purchaserInvoiceMngtPush.getRemark());
		invoiceMain.setSellerName(purchaserInvoiceMngtPush.getSellerName());
		invoiceMain.setPurchaserName(purchaserInvoiceMngtPush.getPurchaserName());
		invoiceMain.setAmountWithoutTax(purchaserInvoiceMngtPush.getAmountWithoutTax());
		invoiceMain.setTaxAmount(purchaserInvoiceMngtPush.getTaxAmount());
		invoiceMain.setAmountWithTax(purchaserInvoiceMngtPush.getAmountWithTax());
		invoiceMain.setPaperDrewDate(purchaserInvoiceMngtPush.getPaperDrewDate());
		invoiceMain.setPurchaserAddrTel(purchaserInvoiceMngtPush.getPurchaserAddrTel());
		invoiceMain.setPurchaserTel(purchaserInvoiceMngtPush.getPurchaserTel());
		invoiceMain.setSellerAddress(purchaserInvoiceMngtPush.getSellerAddress());
		invoiceMain.setSellerAddrTel(purchaserInvoiceMngtPush.getSellerAddrTel());
		invoiceMain.setSellerTel(purchaserInvoiceMngtPush.getSellerTel());
		invoiceMain.setPurchaserBankAccount(purchaserInvoiceMngtPush.getPurchaserBankAccount());
		invoiceMain.setPurchaserBankInfo(purchaserInvoiceMngtPush.getPurchaserBankNameAccount());
		invoiceMain.setPurchaserBankName(purchaserInvoiceMngtPush.getPurchaserBankName());

		// Applies the same status table as the scan builder, first to receivedStatus and then to
		// status; a code change must be made in both builders to keep the two outputs consistent.
		if ("2".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("0");
		} else if ("1".equals(purchaserInvoiceMngtPush.getStatus())) {
			invoiceMain.setReceivedStatus("1");
		}else if ("3".equals(purchaserInvoiceMngtPush.getStatus()) || "4".equals(purchaserInvoiceMngtPush.getStatus())){ //待验真
		} else if ("8".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("3");  //待审核
		} else if ("7".equals(purchaserInvoiceMngtPush.getStatus())){
			invoiceMain.setReceivedStatus("4");  //待审核
		}


		if ("2".equals(purchaserInvoiceMngtPush.getStatus())){//以进代出
			invoiceMain.setStatus("0");
		} else if ("1".equals(purchaserInvoiceMngtPush.getStatus())){ //正常
			invoiceMain.setStatus("1");
		} else if ("3".equals(purchaserInvoiceMngtPush.getStatus()) || "4".equals(purchaserInvoiceMngtPush.getStatus())) {//待验真
		} else if ("8".equals(purchaserInvoiceMngtPush.getStatus())){ //待审核
			invoiceMain.setStatus("3");
		} else if ("7".equals(purchaserInvoiceMngtPush.getStatus())){ //待审核
			invoiceMain.setStatus("4");
		}
		//				         --C3：终端取消认证不抵扣
		//				        --C4：终端取消认证转不抵扣
		//				        --C5：终端取消认证
		//                      --C6：终端重新认证
		//                      --C7：终端取消代办
		//                      --B1：自动认证出错发票
		//                      --B2：自动认证成功发票
		//                      --B3：人工认证成功发票
		//                      --B4：其它(查验/驳回/重新下载验真等)
		//                      --B5：人工认证出错发票  （认证失败）
		//                      --B6：人工认证待审批发票
		//                      --B7：退回发票  （审批退回）
		//                      --B8：类2的认证失败 （认证异常）
		//                      --B9：类3的认证成功  (待认证)
		//                      --B10：终端取消勾选不抵扣
		//                      --B11: 审批通过，待认证
		if ("2".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			// Uses the same auth-status table as the scan builder; unmatched values leave the
			// ledger flag unset.
			invoiceMain.setElectronicLedgerFlag("B1");
		}else if ("4".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B3");
		}else if ("8".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B8");
		}else if ("1".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B9");
		}else if ("6".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B11");
		}else if ("5".equals(purchaserInvoiceMngtPush.getAuthStatus())){
			invoiceMain.setElectronicLedgerFlag("B5");
		}
		// As in the scan path, checkTime is set only when present and is formatted the same way;
		// authTime is likewise copied only when present.
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getCheckTime())){
			Date date=DateUtils.writeLongToTimestamp(purchaserInvoiceMngtPush.getCheckTime());
			String dateStr = DateUtils.format(date, "yyyyMMddHHmmss");
			invoiceMain.setCheckTime(dateStr);
		}
		if (Tools.notEmpty(purchaserInvoiceMngtPush.getAuthBussiDate())){
			invoiceMain.setAuthTime(purchaserInvoiceMngtPush.getAuthBussiDate());
		}
		
		invoiceElectronicLedgerReceipt.setInvoiceMain(invoiceMain);

		List<InvoiceElectronicLedgerReceipt.InvoiceDetails>  invoiceDetails = new ArrayList<>();

		List<PurchaserInvoiceMngtPush.DetailsBean> listdetails = purchaserInvoiceMngtPush.getDetails();
		// The detail conversion mirrors the scan builder field for field, including zh for
		// amounts, so a null list or a non-numeric amount aborts the message in the same way.
		for (PurchaserInvoiceMngtPush.DetailsBean detail:listdetails) {
			InvoiceElectronicLedgerReceipt.InvoiceDetails invoiceDetails1 = new InvoiceElectronicLedgerReceipt.InvoiceDetails();
			if (!Tools.isEmpty(detail.getInvoiceCode())){
				invoiceDetails1.setInvoiceCode(detail.getInvoiceCode());
			}
			invoiceDetails1.setInvoiceNo(detail.getInvoiceNo());
			invoiceDetails1.setAmountWithoutTax(zh(detail.getAmountWithoutTax()));
			invoiceDetails1.setAmountWithTax(zh(detail.getAmountWithTax()));
			invoiceDetails1.setTaxAmount(zh(detail.getTaxAmount()));
			invoiceDetails1.setQuantity(zh(detail.getQuantity()));
			invoiceDetails1.setUnitPrice(zh(detail.getUnitPrice()));
			invoiceDetails1.setDiscountRate(zh(detail.getDiscountRate()));
			invoiceDetails1.setDiscountTax(zh(detail.getDiscountTax()));
			invoiceDetails1.setDiscountWithoutTax(zh(detail.getDiscountWithoutTax()));
			invoiceDetails1.setDiscountWithTax(zh(detail.getDiscountWithTax()));
			invoiceDetails1.setItemSpec(detail.getItemSpec());
			invoiceDetails1.setTaxItem(detail.getTaxItem());
			invoiceDetails1.setTaxRate(detail.getTaxRate());
			invoiceDetails1.setCargoCode(detail.getCargoCode());
			invoiceDetails1.setCargoName(detail.getCargoName());
			invoiceDetails1.setQuantityUnit(detail.getQuantityUnit());
			invoiceDetails.add(invoiceDetails1);
		}
		
		invoiceElectronicLedgerReceipt.setInvoiceDetails(invoiceDetails);
		
		return invoiceElectronicLedgerReceipt;
 
	}

}
