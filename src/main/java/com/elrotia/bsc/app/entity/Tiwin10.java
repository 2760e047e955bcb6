/*
 * Lombok-generated accessors over four text fields of an invoice's main record.
 */
package com.elrotia.bsc.app.entity;

import lombok.Data;

/**
 * 发票主信息(tiwin10)
 */
@Data
public class Tiwin10 {
    private String invoiceNo;
    private String invoiceCode;
    private String sellerTaxNo;
    private String amountWithTax;
}
