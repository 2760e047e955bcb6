/*
 * Holds string constants naming message queues, plus one shared thread pool for invoice-push work.
 * The constants are final, and the pool is built once when the class is first initialised.
 */
package com.elrotia.bsc.app.constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool runs 20 core threads, with up to 30 in total, and extra threads end after 50 idle
 * seconds. Its queue is bounded at 1024 × 100 = 102,400 tasks. A ThreadPoolExecutor adds threads
 * beyond the 20 core ones only once that queue is full. When all 30 threads are busy and the queue
 * is full, the default AbortPolicy throws RejectedExecutionException.
 */
public final class QueueNames {


    /**
     * 采购侧的打单/重打 回传线上可用的 加密mq队列
     */
    public static final String purchaserInvoiceMngtPushv4 = "purchaserInvoiceMngtPushv4";


    /**
     * 采购侧，验真结果返回抵账系统
     */
    public static final String verifyResultBack = "verifyResultBack";

    /**
     * 采购侧，发票压缩包队列(旧)
     */
    public static final String invoiceScan = "invoiceScanDownload";
    /**
     * 采购侧，电子发票回执下载队列
     */
    public static final String invoiceElectronicLedgerReceipt = "invoiceElectronicLedgerReceiptDownload";
    /**
     * 采购侧，发票池导出上传队列
     */
    public static final String invoiceAuthRequestUpload = "invoiceAuthRequestUploadNew";
    /**
     * 采购侧，发票池导出下载队列
     */
    public static final String invoiceAuthRequestResult = "invoiceAuthRequestResultDownload";

    /**
     * 采购侧，发票池异常导出上传队列
     */
    public static final String invoiceDeposeApplyUpload = "invoiceDeposeApplyUploadNew";
    /**
     * 采购侧，发票池异常导出下载队列
     */
    public static final String invoiceDeposeApplyResult = "invoiceDeposeApplyResultDownload";

    /**
     * 采购侧，发票池批量更新上传服务
     */
    public static final String updateInvoiceField = "updateInvoiceField";

    /**
     * 采购侧，二维码上传
     */
    public static final String invoiceTiwin14Upload = "invoiceTiwin14Upload";


    /**
     * 发票推送等操作的线程池（慢消费）
     */
    public static final ExecutorService purchaserInvoicePushExecutor = new ThreadPoolExecutor(
            20,
            30,
            50,
            TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(1024 * 100)
    );

}
