/*
 * Runs one Alipay payment from order to result. pay stores the activity and callback, registers
 * the handler with the plugging worker, and requests an order on the "zfb" channel. handleOrder
 * then sets paying and sends the order's pay data to the host through a plugging command. The
 * host's answer comes back to the handler as message 2, whose string is parsed for resultStatus
 * and success fields and turned into a PayCallback result. paying, orderId and callback are shared
 * by these steps, and handleOrder uses callback without a null check, so pay must run first.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResultCode;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequester;
import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayPayer {
    /**
     * Maps Alipay resultStatus codes to messages shown to the user. A code not listed here gives
     * null from get, and the failure branch passes that null on as its message.
     */
    private static final Map<String, String> resultMessages = new HashMap<String, String>();

    static {
        resultMessages.put("9000", "支付成功");
        resultMessages.put("8000", "支付结果确认中");
        resultMessages.put("4000", "系统异常");
        resultMessages.put("4001", "数据格式不正确");
        resultMessages.put("6001", "用户取消支付");
    }

    private PayView.PayCallback callback;
    private Activity activity;
    /**
     * Set just before the pay data goes to the host and cleared when message 2 arrives. While it
     * is set, handleOrder returns at once, so a second order result cannot start another payment.
     */
    boolean paying = false;
    /**
     * Order id from the latest successful order request. It is reported with local-success
     * results, and handleOrder uses it to choose between ORDER_FAILURE and FAILURE.
     */
    String orderId = null;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates AlipayPayer. Only message 2 is acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Cleared before any other step, so every outcome, including the early return
                    // on an empty result, allows a new payment.
                    paying = false;
                    String strRet = (String) msg.obj;
                    if (TextUtils.isEmpty(strRet)) {
                        if (callback != null){
                            callback.onResult(PayResultCode.FAILURE, "", "支付失败，请稍后重试");
                        }
						StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail", StatEventReporter.buildParams("支付宝返回信息为空"));
                        return;
                    }

                    WukongLog.debug("AliPay", "strRet:", strRet);
                    // If the marker is missing, this default stays in place, matches neither 9000
                    // nor 8000, and ends in the failure branch. Example: for
                    // "resultStatus={6001};memo={}" the start becomes 0+14=14, "};" is found at
                    // 18, and substring(14,18) gives "6001".
                    String resultStatus = "resultStatus={";
                    int imemoStart = strRet.indexOf("resultStatus={");
                    if (imemoStart > -1) {
                        imemoStart += "resultStatus={".length();
                        int imemoEnd = strRet.indexOf("};", imemoStart);
                        resultStatus = strRet.substring(imemoStart, imemoEnd);
                        WukongLog.debug("AliPay", "支付宝支付接口通知statusCode:" + resultStatus);
                    }

                    // Uses the same parsing, taking the text between out_trade_no=" and the next
                    // quote.
                    String orderIdValue = "out_trade_no=\"";
                    int ordeStart = strRet.indexOf("out_trade_no=\"");
                    if (ordeStart > -1) {
                        ordeStart += "out_trade_no=\"".length();
                        int ordeEnd = strRet.indexOf("\"", ordeStart);
                        orderIdValue = strRet.substring(ordeStart, ordeEnd);
                    }

                    // A 9000 status counts as local success only if success="true" is also
                    // present. Without that field, success keeps its default marker text, which is
                    // not "true", so the result is reported as failure.
                    if (resultStatus.equals("9000")) {
                        String success = "success=\"";
                        int successIndex = strRet.indexOf("success=\"");
                        if (successIndex > -1) {
                            successIndex += "success=\"".length();
                            int finIndex = strRet.indexOf("\"", successIndex);
                            success = strRet.substring(successIndex, finIndex);
                        }

                        WukongLog.debug("AliPay", "success = ", success);

                        if (success.equalsIgnoreCase("true") && callback != null) {
                            // Reports the orderId field kept from the order request, not the
                            // out_trade_no parsed from the host result.
                            callback.onResult(PayResultCode.LOCAL_SUCCESS, orderId, resultMessages.get("9000"));
                            StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_success");
                        } else if (callback != null) {
                            callback.onResult(PayResultCode.FAILURE, "", "支付失败，请稍后重试");
                        }
                    } else if (resultStatus.equals("8000")) { //(8000)：正在处理中
                        if (callback != null){
                            callback.onResult(PayResultCode.LOCAL_SUCCESS, orderId, resultMessages.get("8000"));
                        }
                    } else {
                        if (callback != null) {
                            // Here the failure event is recorded only when a callback exists,
                            // unlike the empty-result case above.
                            callback.onResult(PayResultCode.FAILURE, "", resultMessages.get(resultStatus));
							StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail", StatEventReporter.buildParams(resultMessages.get(resultStatus)));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AlipayPayer() {
    }

    /**
     * 开始支付
     */
    public void pay(final Activity activity, final String orderInfo, final String param, PayView.PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.callback.onPayStart();
        // Registered before the order request, so the host's result message can reach this handler
        // once handleOrder sends the pay data.
        ApkPluggingWorker.getInstance().setAlipayHandler(handler);

        OrderRequester.requestOrder(activity, orderInfo, param, "zfb", new OrderRequester.OrderCallback() {
            @Override
            public void onOrderResult(OrderRequester.OrderResult orderResult) {
                // 停止显示loading
                AlipayPayer.this.callback.onLoadingDone(true, "");

                LiveLog.logWithTag("jw", "isok:" + orderResult.isSuccess());
                // When the order fails, the user sees a toast and an event is recorded, but
                // callback.onResult is not called. Loading has already been ended above.
                if (!orderResult.isSuccess()) {
                    ToastUtil.show(activity, orderResult.getCode() + ", " + orderResult.getMessage());
                    StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail",StatEventReporter.buildParams(orderResult.getMessage()));
                } else {
                    // Stored before handleOrder runs, because handleOrder's failure branch checks
                    // it.
                    orderId = orderResult.getOrderId();
                    LiveLog.logWithTag("jw", "orderId:" + orderId);
                    handleOrder(orderResult);
                }

            }
        });
    }


    /**
     * Checks the order result and picks the outcome. A null result gives ORDER_FAILURE. Missing
     * order info gives FAILURE with the error message. A code other than "success", or empty pay
     * data, gives ORDER_FAILURE if no orderId was stored, otherwise FAILURE with payData as the
     * message.
     */
    public void handleOrder(OrderRequester.OrderResult result) {
        LiveLog.logWithTag("jw", "pay:" + paying + ",result:" + result);
        if (paying) {
            return;
        }
        if (result == null) {
            callback.onResult(PayResultCode.ORDER_FAILURE, "", "下单失败，请重新尝试");
			StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail", StatEventReporter.buildParams("下单失败"));
            return;
        }

        OrderRequester.OrderInfo info = result.getOrderInfo();
        LiveLog.logWithTag("jw", "info:" + info);
        if (info == null) {//下单失败
            callback.onResult(PayResultCode.FAILURE, "", result.getErrorMessage());
			StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail", StatEventReporter.buildParams(result.getErrorMessage()));
        } else {
            String code = info.getCode();
            String payData = info.getPayData();
            LiveLog.logWithTag("jw", "code:" + code + ",paydata:" + payData);
            if ("success".equals(code) && !TextUtils.isEmpty(payData)) {
                paying = true;
                // The outcome comes back later as message 2 on the handler that pay registered.
                ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_ALIPAY_CALL, payData);
            } else {
                callback.onResult(TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE : PayResultCode.FAILURE, "", TextUtils.isEmpty(orderId) ? "下单失败，请重新尝试" : payData);
				StatEventReporter.reportEvent(activity,"360sdk_wukong_alipay_fail", StatEventReporter.buildParams(TextUtils.isEmpty(orderId) ? "下单失败，请重新尝试" : payData));
            }
        }
    }

}
