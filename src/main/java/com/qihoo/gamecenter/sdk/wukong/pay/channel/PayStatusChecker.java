/*
 * Polls the server for an order's payment status. checkStatus sleeps three seconds on the calling
 * thread and then sends a query. A successful reply goes to handleStatus, which calls checkStatus
 * again while the status is 0 and the retry limit is not reached. Any other status produces a
 * final PayCallback result. retryCount is never reset, so a reused instance keeps counting from
 * earlier checks.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResultCode;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequester;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequester.StatusInfo;
import com.qihoo.gamecenter.sdk.wukong.pay.request.StatusRequester.StatusResult;

/**
 * 支付状态查询, 未支付时最多查询五次, 每次查询前等待3秒
 */
public class PayStatusChecker {
    private PayCallback callback;
    private Activity activity;
    /**
     * Counts calls to handleStatus. Status 0 triggers a new query only while the count is below 5:
     * counts 1 to 4 query again, and a fifth 0 reports failure.
     */
    private int retryCount = 0;

    /**
     * 支付状态查询
     */
    public void checkStatus(final Activity activity, String orderId, final PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
        try {
            // Blocks the calling thread for three seconds before every query, including retries.
            // If the sleep throws, the exception is logged and the query goes ahead at once.
            Thread.sleep(3000);
        } catch (Exception e) {
            WukongLog.debug("CheckPayStatus", e.toString());
        }
        StatusRequester.queryStatus(activity, orderId, new StatusRequester.StatusCallback() {

            @Override
            public void onStatusResult(StatusResult result) {
                if (!result.isSuccess()) {
                    // A failed query ends polling right away, with the response code and message
                    // joined as the failure text.
                    PayStatusChecker.this.callback.onResult(PayResultCode.FAILURE, "", result.getCode() + ", " + result.getMessage());
					StatEventReporter.reportEvent(activity, "360sdk_wukong_wxpay_fail", StatEventReporter.buildParams(result.getMessage()));
                } else {
                    handleStatus(result);
                }
            }
        });
    }

    public void handleStatus(StatusResult result) {
        retryCount++;
        StatusInfo info = result.getStatusInfo();
        String status = info.getStatus();
        String orderId = info.getOrderId();
        // The status string is read as an integer: 0 means not yet paid, 1 means paid, and any
        // other value means failure.
        switch (Integer.parseInt(status)) {
            case 0:
                // 未支付
                if (retryCount < 5) {
                    // The retry uses the order id from the response and the activity and callback
                    // stored by the earlier call.
                    checkStatus(activity, orderId, callback);
                } else {
					callback.onResult(PayResultCode.FAILURE, orderId, "充值失败");
                }
                break;
            case 1:
                // 已经支付
                callback.onResult(PayResultCode.SUCCESS, orderId, status);
                break;
            default:
                callback.onResult(PayResultCode.FAILURE, orderId, "充值失败");
                break;
        }

    }
}
