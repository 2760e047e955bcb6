/*
 * Lombok @Data holder for one purchaser-side invoice in the form the platform pushes it. Amounts,
 * tax figures, status codes, party details, image links and times are all kept as text, so nothing
 * is parsed or checked here. Line items sit in details, and each item carries its own invoiceNo
 * and invoiceCode next to the header's. Lombok generates getters, setters, equals, hashCode and
 * toString for the outer class and for each detail.
 */
package com.elrotia.bsc.app.pojo;

import java.util.List;

import lombok.Data;

/**
 * 平台推送的进项发票(purchaserInvoiceMngtPushv4)
 */
@Data
public class PurchaserInvoiceMngtPush {
    /**
     * Text such as 113.00; nothing in this class ties it to the sum of the details' amountWithTax.
     */
    private String amountWithTax;
    private String amountWithoutTax;
    private String authBussiDate;
    private String authStatus;
    private String authTaxPeriod;
    private String authUse;
    private String businessTag;
    private String chargeUpStatus;
    /**
     * The message tests fill this and recogResponseTime with millisecond counts written as digits.
     */
    private String checkTime;
    private String cipherText;
    private String effectiveTaxAmount;
    private String invoiceCode;
    private String invoiceNo;
    private String invoiceType;
    private String paperDrewDate;
    private String pdfUrl;
    private String purchaserAddrTel;
    private String purchaserAddress;
    private String purchaserBankAccount;
    private String purchaserBankName;
    private String purchaserBankNameAccount;
    private String purchaserName;
    private String purchaserTaxNo;
    private String purchaserTel;
    private String recogDeductionImageUrl;
    private String recogInvoiceImageUrl;
    private String recogResponseTime;
    private String remark;
    private String retreatRemark;
    private String retreatStatus;
    private String sellerAddrTel;
    private String sellerAddress;
    private String sellerBankName;
    private String sellerName;
    private String sellerTaxNo;
    private String sellerTel;
    private String status;
    private String taxAmount;
    /**
     * Null when the pushed JSON has no details array; the status-mapping test sets an empty list
     * before building from it.
     */
    private List<DetailsBean> details;

    /**
     * Static nested, so Lombok and JSON mapping can create line items without an outer instance.
     */
    @Data
    public static class DetailsBean {
        private String amountWithTax;
        private String amountWithoutTax;
        private String cargoCode;
        private String cargoName;
        private String discountRate;
        private String discountTax;
        private String discountWithTax;
        private String discountWithoutTax;
        private String invoiceCode;
        private String invoiceNo;
        private String itemSpec;
        private String quantity;
        private String quantityUnit;
        private String taxAmount;
        private String taxItem;
        private String taxRate;
        private String unitPrice;
    }
}
