/*
 * Holds one scanned invoice as a header plus its line items. Lombok generates accessors, equals,
 * hashCode and toString for the outer class and both nested classes. Header values are all kept as
 * text, while line-item money and quantities are BigDecimal values that start at zero, so readers
 * get a number rather than null unless a setter stores null.
 */
package com.elrotia.bsc.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class InvoiceScan {

  /**
   * Invoice header; stays null until set, since nothing here creates it.
   */
  private InvoiceMain invoiceMain;

  /**
   * Line items; null until assigned, and nothing here ties their invoiceNo or invoiceCode to the
   * header's.
   */
  private List<InvoiceDetails> invoiceDetails;




  /**
   * Every header field is a String, so amounts, rates and times are carried exactly as given, and
   * any parsing is up to the caller.
   */
  @Data
  public static class InvoiceMain{
    private String cipherTextTwoCode;
    private String purchaserBankAccount;
    private String vehicleKindNo;
    private String consignerName;
    private String scanTime;
    private String cooperateFlag;
    private String sellerAddress;
    private String infoListName;
    private String secretKeysys;
    private String purchaserNo;
    private String purchaserBankInfo;
    private String sellerBankInfo;
    private String cloudIdentifyRemark;
    private String cipherText;
    private String sellerAddrTel;
    private String invoiceType;
    private String scanBatchNo;
    private String invoiceNo;
    private String originInvoiceId;
    private String shipperNo;
    private String groupFlag;
    private String shipperTaxNo;
    private String settlementNo;
    private String machineCode;
    private String chargeTaxUnitName;
    private String scanStatus;
    private String shipperName;
    private String invoiceCode;
    private String purchaserName;
    private String purchaserBankName;
    private String taxRate;
    private String sellerTaxNo;
    private String sellerManageUnit;
    private String sellerNoAR;
    private String purchaserTaxNo;
    private String consignerTaxNo;
    private String paperDrewDate;
    /**
     * Unlike the BigDecimal amounts in the line items, these amounts are text, so comparing the
     * two needs a conversion first.
     */
    private String taxAmount;
    private String sellerBankName;
    private String status;
    private String purchaserManageUnit;
    private String sellerName;
    private String sellerNo;
    private String remark;
    private String consignerNo;
    private String purchaserAddress;
    private String imageUrl;
    private String sellerTel;
    private String issuedTaxNo;
    private String vehicleTonnage;
    private String amountWithoutTax;
    private String groupFlagAR;
    private String scanUserId;
    private String purchaserTel;
    private String twoCodeFlag;
    private String purchaserNoAR;
    private String chargeTaxUnitCode;
    private String cloudIdentifyFlag;
    private String sellerBankAccount;
    private String purchaserAddrTel;
    private String amountWithTax;
    private String originViaArrivalPlace;
    private String taxDeclarationPeriod;
    private String authUse;
    private String authTime;
    private String electronicLedgerFlag;
    private String effectiveTaxAmount;
    private String authFlag;
    private String checkTime;
    private String receivedStatus;
    private String retreatStatus;
    private String retreatRemark;
    private String chargeUpStatus;
    private String pdfUrl;
  }

  /**
   * The generated equals compares BigDecimal fields with equals, which counts scale, so two lines
   * that differ only by a quantity of 0 against 0.00 are unequal.
   */
  @Data
  public static class InvoiceDetails{
    private String invoiceNo;
    private String invoiceCode;
    private String cargoCode;
    private String cargoName;
    private String itemSpec;
    private String quantityUnit;
    /**
     * Built from the string "0", so it has scale 0, and every default below does the same.
     */
    private BigDecimal quantity = new BigDecimal("0");
    /**
     * The tax rate stays a String even though the amounts around it are numeric.
     */
    private String taxRate;
    private BigDecimal unitPrice= new BigDecimal("0");
    private BigDecimal amountWithoutTax= new BigDecimal("0");
    private BigDecimal taxAmount= new BigDecimal("0");
    private BigDecimal amountWithTax= new BigDecimal("0");
    private BigDecimal discountWithoutTax= new BigDecimal("0");
    private BigDecimal discountTax= new BigDecimal("0");
    private BigDecimal discountWithTax= new BigDecimal("0");
    private BigDecimal discountRate= new BigDecimal("0");
    private BigDecimal deductions= new BigDecimal("0");
    private String taxItem;
    private String status;
  }



}
