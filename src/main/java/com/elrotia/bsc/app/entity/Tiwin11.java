/*
 * Lombok-generated accessors over four text fields of one invoice detail line.
 */
package com.elrotia.bsc.app.entity;

import lombok.Data;

/**
 * 发票明细信息(tiwin11)
 */
@Data
public class Tiwin11 {
    private String invoiceNo;
    private String invoiceCode;
    private String cargoName;
    private String amountWithTax;
}
