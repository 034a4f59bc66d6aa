/*
 * Requests a recharge order on a new background thread. It posts the amount, param and channel as
 * a form with the user's cookies, then reads the reply's content object into an OrderResult. The
 * result always comes back through the callback on the activity's UI thread, whether the request
 * succeeded or failed.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the live API for a recharge order (POST /pay/order: amount, param, channel "zfb" or
 * "weixin"). The answer {"content": {"errno", "errmsg", "data": {"order_id", "code", "pay_data",
 * "pay_info": {"appid", "transid", "status", "pay_from"}}}} comes on the main thread.
 */
public class OrderRequester {

    public interface OrderCallback {
        void onOrderResult(OrderResult result);
    }

    public static class OrderInfo {
        String code;
        String payData;

        public String getCode() { return code; }

        public String getPayData() { return payData; }
    }

    public static class PayInfo {
        String appId;
        String transId;
        String status;
        String payFrom;

        public String getAppId() { return appId; }

        public String getTransId() { return transId; }

        public String getStatus() { return status; }

        public String getPayFrom() { return payFrom; }
    }

    public static class OrderResult {
        /**
         * Defaults describe a network failure, so a result that was never filled in reads as
         * failed with the default message.
         */
        int code = -1;
        String message = "网络错误";
        String orderId;
        OrderInfo orderInfo;
        PayInfo payInfo;

        public boolean isSuccess() { return code == 0; }

        public int getCode() { return code; }

        public String getMessage() { return message; }

        public String getErrorMessage() { return message; }

        public String getOrderId() { return orderId; }

        public OrderInfo getOrderInfo() { return orderInfo; }

        public PayInfo getPayInfo() { return payInfo; }
    }

    public static void requestOrder(final Activity activity, final String amount, final String param,
            final String channel, final OrderCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                final OrderResult result = new OrderResult();
                try {
                    ArrayList<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
                    form.add(new BasicNameValuePair("amount", amount));
                    form.add(new BasicNameValuePair("param", param));
                    form.add(new BasicNameValuePair("channel", channel));
                    JSONObject content = new JSONObject(WukongUtils.postWithCookies(activity, form,
                            ApiUrls.url("/pay/order"))).getJSONObject("content");
                    // A reply without errno counts as -1, so isSuccess() is false.
                    result.code = content.optInt("errno", -1);
                    // Once content is read, errmsg replaces the default message, with an empty
                    // string if it is missing.
                    result.message = content.optString("errmsg", "");
                    JSONObject data = content.optJSONObject("data");
                    if (data != null) {
                        result.orderId = data.optString("order_id", null);
                        // The order info is built only when pay_data is present, so getOrderInfo()
                        // may be null even on success.
                        if (data.has("pay_data")) {
                            result.orderInfo = new OrderInfo();
                            result.orderInfo.code = data.optString("code", "");
                            result.orderInfo.payData = data.optString("pay_data", "");
                        }
                        JSONObject pay = data.optJSONObject("pay_info");
                        if (pay != null) {
                            result.payInfo = new PayInfo();
                            result.payInfo.appId = pay.optString("appid", "");
                            result.payInfo.transId = pay.optString("transid", "");
                            result.payInfo.status = pay.optString("status", "");
                            result.payInfo.payFrom = pay.optString("pay_from", "");
                        }
                    }
                } catch (Exception e) {
                    // An exception before errmsg is read keeps the default message; one thrown
                    // later keeps whatever message was already parsed.
                    result.code = -1;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onOrderResult(result);
                    }
                });
            }
        }).start();
    }
}
