/*
 * Queries the status of an order synchronously with the login cookies and passes a StatusResult to
 * the callback. The call blocks on the network, so callers run it off the main thread.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.request;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongUtils;

import org.json.JSONObject;

/**
 * Asks the live API how an order stands (GET /pay/status?order_id=): {"content": {"errno",
 * "errmsg", "data": {"order_id", "status"}}}, status "0" unpaid, "1" paid. The answer comes on the
 * calling thread.
 */
public class StatusRequester {

    public interface StatusCallback {
        void onStatusResult(StatusResult result);
    }

    public static class StatusInfo {
        String orderId;
        String status;

        public String getOrderId() { return orderId; }

        public String getStatus() { return status; }
    }

    public static class StatusResult {
        int code = -1;
        String message = "网络错误";
        StatusInfo statusInfo;

        /**
         * Success also needs a data object, so errno 0 with no data still counts as a failure.
         */
        public boolean isSuccess() { return code == 0 && statusInfo != null; }

        public int getCode() { return code; }

        public String getMessage() { return message; }

        public StatusInfo getStatusInfo() { return statusInfo; }
    }

    public static void queryStatus(Activity activity, String orderId, StatusCallback callback) {
        StatusResult result = new StatusResult();
        try {
            JSONObject content = new JSONObject(WukongUtils.requestWithLoginCookies(activity,
                    ApiUrls.url("/pay/status", "order_id", orderId))).getJSONObject("content");
            result.code = content.optInt("errno", -1);
            result.message = content.optString("errmsg", "");
            JSONObject data = content.optJSONObject("data");
            if (data != null) {
                result.statusInfo = new StatusInfo();
                result.statusInfo.orderId = data.optString("order_id", orderId);
                // A missing order_id falls back to the id that was asked about, and a missing
                // status to "0".
                result.statusInfo.status = data.optString("status", "0");
            }
        } catch (Exception e) {
            // On any failure the callback is still called, with code -1 and the message left as
            // set so far.
            result.code = -1;
        }
        callback.onStatusResult(result);
    }
}
