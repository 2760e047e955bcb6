/*
 * Holds one electronic ledger invoice as plain data: a header record and a list of line items,
 * both nested types, with no logic of their own. Lombok's @Data generates getters, setters,
 * equals, hashCode and toString for the outer class and for each nested class. Header values are
 * all kept as text, while line item quantities and amounts are BigDecimal values that start at
 * zero. Both nested types carry invoiceNo and invoiceCode fields.
 */
package com.elrotia.bsc.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * @description: 电子台账发票
 */
@Data
public class InvoiceElectronicLedgerReceipt {

    /**
     * Header record where every field is a String, including the amounts, the dates and the Y/N
     * and 0/1 flags. Nothing here parses or checks them, so callers must convert values such as
     * taxAmount or amountWithTax before doing arithmetic. Any field that is never set stays null.
     */
    @Data
    public static class InvoiceMain {
        /**
         * 开票日期
         **/
        private String taxDeclarationPeriod;
        /**
         * 所属月份 开票人
         **/
        private String sellerName;
        /**
         * 已认证已勾选（Y代表已认证，N代表未认证）
         **/
        private String authUse;
        /**
         * 供应商编码 备注
         **/
        private String remark;
        /**
         * 认证时间xx年xx月 发票认证时间
         **/
        private String authTime;
        /**
         * 开户行（带%）购买方开户行及账号
         **/
        private String purchaserBankInfo;
        /**
         * 开户行（带%）销售方开户行及账号
         **/
        private String sellerBankInfo;
        /**
         * 销售方地址、电话
         **/
        private String sellerAddrTel;
        /**
         * 01：增值税专用发票02：货运运输业增值税专用发票03：机动车销售统一发票04：增值税普通发票,08：增值税电子专用凭证
         **/
        private String invoiceType;
        /**
         * 发票号码
         **/

        private String invoiceNo;
        /**
         * 有效税额
         **/
        private String effectiveTaxAmount;
        /**
         * 不含税金额
         **/
        private String amountWithoutTax;
        /**
         * 电子台账发票标志（0:不是电子台账发票 1:是电子台账发票）
         **/
        private String electronicLedgerFlag;
        /**
         * 开票编码
         **/
        private String machineCode;
        /**
         * 是否为已认证发票：N：未认证，Y：已认证,W:海关缴款书待认证
         **/
        private String authFlag;
        /**
         * 发票代码
         **/
        private String invoiceCode;
        /**
         * 购买方名称
         **/
        private String purchaserName;
        /**
         * 校验码
         **/
        private String checkCode;
        /**
         * 销售方纳税人识别号
         **/
        private String sellerTaxNo;
        /**
         * 校验时间
         **/
        private String checkTime;
        /**
         * 购买方纳税人识别号
         **/
        private String purchaserTaxNo;
        /**
         * 是否收票（0:未收票 1:已收票）
         **/
        private String receivedStatus;
        /**
         * 购买方地址、电话
         **/
        private String purchaserAddrTel;
        /**
         * 备用未使用
         **/
        private String purchaserTel;
        /**
         * 销售方地址
         **/
        private String sellerAddress;
        /**
         * 纸质发票开票日期
         **/
        private String paperDrewDate;
        /**
         * 税额
         **/
        private String taxAmount;
        /**
         * 含税金额
         **/
        private String amountWithTax;
        /**
         * 备用未使用
         **/
        private String sellerTel;
        /**
         * 购买方账户
         **/
        private String purchaserBankAccount;
        /**
         * bsc编码
         **/
        private String purchaserBankName;
        /**
         * 表明该记录是什么类型的数据
         **/
        private String status;
    }


    /**
     * Line item whose quantity, price, amount and discount fields start as BigDecimal zero, so
     * their getters return 0 instead of null unless a setter stores null. The text fields, such as
     * taxRate, still default to null. new BigDecimal("0") has scale 0, and BigDecimal.equals
     * compares scale, so the generated equals treats an item holding 0 and one holding 0.00 as
     * different.
     */
    @Data
    public static class InvoiceDetails {
        /**
         * 发票号码
         */
        private String invoiceNo;
        /**
         * 发票代码
         */
        private String invoiceCode;
        /**
         * 货物编码(税务编码)
         */
        private String cargoCode;
        /**
         * 货物或应税劳务、服务名称(货物名称)
         */
        private String cargoName;
        /**
         * 规格型号(规格)
         */
        private String itemSpec;
        /**
         * 计量单位(单位)
         */
        private String quantityUnit;
        /**
         * 货物数量
         */
        private BigDecimal quantity=new BigDecimal("0");
        /**
         * 税率(如果多个税收分类税率不会有差异)
         */
        private String taxRate;
        /**
         * 单价
         */
        private BigDecimal unitPrice=new BigDecimal("0");
        /**
         * 不含税金额
         */
        private BigDecimal amountWithoutTax=new BigDecimal("0");
        /**
         * 税额
         */
        private BigDecimal taxAmount=new BigDecimal("0");
        /**
         * 价税合计
         */
        private BigDecimal amountWithTax=new BigDecimal("0");
        /**
         * 无税扣除额
         */
        private BigDecimal discountWithoutTax=new BigDecimal("0");
        /**
         * 扣除的税
         */
        private BigDecimal discountTax=new BigDecimal("0");
        /**
         * 扣除额(新旧标准)
         */
        private BigDecimal discountWithTax=new BigDecimal("0");
        /**
         * 扣除的税率,税率的折扣
         */
        private BigDecimal discountRate=new BigDecimal("0");
        /**
         * 扣除额
         */
        private BigDecimal deductions=new BigDecimal("0");
        /**
         * 税收分类----->充值项目sku_name
         */
        private String taxItem;
        /**
         * 表明该记录是什么类型的数据
         */
        private String status;
    }
    /**
     * Null until a header is set, because there is no default value.
     */
    private  InvoiceMain invoiceMain;
    /**
     * Null by default rather than an empty list, so callers must check for null before iterating.
     */
    private  List<InvoiceDetails> invoiceDetails;
}
