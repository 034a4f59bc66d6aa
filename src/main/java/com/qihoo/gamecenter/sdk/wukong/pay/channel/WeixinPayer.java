/*
 * Runs a payment through the plugging host's payment call. pay requests an order on the "weixin"
 * channel. If the order's pay info has status "S", handleOrder builds a params JSON, sets paying
 * and sends it to the host with the FENTENIX command. The host answers through payCallback, which
 * handleOrder registers. Code 0 must carry a signature string that passes an RSA check before
 * LOCAL_SUCCESS is reported, code 4 is reported as in progress, and any other code is a failure.
 * paying, orderId and callback are shared across these steps.
 */
package com.qihoo.gamecenter.sdk.wukong.pay.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.utils.RSAHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.PayView.PayResultCode;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequester;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequester.OrderCallback;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequester.OrderResult;
import com.qihoo.gamecenter.sdk.wukong.pay.request.OrderRequester.PayInfo;
import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持微信支付
 */
public class WeixinPayer {
    /**
     * Set just before the host call and cleared on any payCallback result. While it is set,
     * handleOrder ignores new order results.
     */
    boolean paying = false;
    private PayCallback callback;
    private Activity activity;
    String orderId = null;
    /**
     * Receives the host's payment result. Each branch tests callback for null before reporting.
     */
    IPayResultCallback payCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int requestCode, String signvalue, String resultInfo) {
            // Cleared before dispatching, so any result code allows another payment.
            paying = false;
            switch (requestCode) {
                case 0:
                    // 支付成功, 校验签名
                    handleSign(signvalue);
                    break;
                case 4:
                    // 支付进行中
                    if (callback != null) {
                        callback.onResult(PayResultCode.LOCAL_SUCCESS, orderId, "支付进行中");
                    }
                    break;
                default:
                    // Any code other than 0 or 4 is a failure, with resultInfo as the message.
                    onFailure(requestCode, resultInfo);
                    break;
            }
            WukongLog.debug("WeixinPay", "requestCode:" + requestCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
        }

        private void onFailure(int errorCode, String errorMsg) {
            WukongLog.debug("WeixinPay", "failure pay, callback cp errorinfo : " + errorCode + "," + errorMsg);
            if (callback == null) {
                return;
            }
            callback.onResult(PayResultCode.FAILURE, "", errorMsg);
            StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams(errorMsg));
        }

        private void handleSign(String sign) {
            WukongLog.debug("WeixinPay", "sign = " + sign);

            // Stays false if verifySign throws. The exception is swallowed, so a badly formed
            // signature string counts as a failed check.
            boolean verifySuced = false;
            if (TextUtils.isEmpty(sign)) {
                WukongLog.debug("WeixinPay", "pay success,but it's signValue is null");
                if (callback != null) {
                    callback.onResult(PayResultCode.FAILURE, "", "支付失败，请稍后重试");
                    StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams("没有签名"));
                }
            } else {
                try {
                    verifySuced = verifySign(sign);
                } catch (Exception e) {

                }
                if (verifySuced) {
                    if (callback != null) {
                        callback.onResult(PayResultCode.LOCAL_SUCCESS, orderId, "");
                        StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_success");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(PayResultCode.FAILURE, "", "支付失败，请稍后重试");
                        StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams("pay success,sign error"));
                    }
                }
            }
        }

        // Splits a string of the form transdata=<data>&sign=<sig>&signtype=<type> and URL-decodes
        // the data and signature parts. Example: "transdata=A%3D1&sign=XY&signtype=RSA" gives the
        // clear text "A=1", the signature "XY" and the type "RSA". The transdata prefix is assumed
        // to be at the start of the string.
        private boolean verifySign(String sign) throws UnsupportedEncodingException, InvalidKeyException,
                NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
            String sub_key = "transdata=";
            String sub_signtype = "&signtype=";
            String sub_sign = "&sign=";
            String signDataClearText = URLDecoder.decode(sign.substring(sub_key.length(),
                    sign.indexOf(sub_sign)));
            String dataSign = URLDecoder.decode(sign.substring(sign.indexOf(sub_sign) + sub_sign.length(),
                    sign.indexOf(sub_signtype)));
            String signType = sign.substring(sign.indexOf(sub_signtype) + sub_signtype.length());
            // Returns true only when the type is exactly "RSA" and RSAHelper.verify accepts the
            // signature over the clear text with the embedded public key.
            if (!signType.equals("RSA") || !RSAHelper.verify(
                    signDataClearText,
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB",
                    dataSign)) {
                WukongLog.debug("WeixinPay", "wrong type");
                return false;
            }
            return true;
        }
    };

    public WeixinPayer() {
    }

    /**
     * 开始微信支付
     */
    public void pay(final Activity activity,String shateId, final String param, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Called before the order request, so the caller can show loading until onLoadingDone.
        this.callback.onPayStart();
        OrderRequester.requestOrder(activity, shateId, param, "weixin", new OrderCallback() {
            @Override
            public void onOrderResult(OrderResult orderResult) {
                WeixinPayer.this.callback.onLoadingDone(true, "");

                // When the order fails, only a toast and an event follow. No onResult is delivered
                // to the callback.
                if (!orderResult.isSuccess()) {
                    ToastUtil.show(activity,orderResult.getCode() + ", " + orderResult.getMessage());
                    StatEventReporter.reportEvent(WeixinPayer.this.activity,"360sdk_wukong_wxpay_fail",StatEventReporter.buildParams(orderResult.getMessage()));
                } else {
                    // Stored before handleOrder runs, because handleOrder uses it to choose the
                    // failure code.
                    orderId = orderResult.getOrderId();
                    handleOrder(orderResult);
                }
            }
        });
    }

    /**
     * Turns an order result into either a host payment call or a failure report. Only pay info
     * with status "S" reaches the host.
     */
    public void handleOrder(OrderResult result) {
        if (paying) {
            return;
        }

        if (result == null) {
            callback.onResult(PayResultCode.ORDER_FAILURE, "", "下单失败，请重新尝试");
            StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams("下单失败"));
            return;
        }

        // Registered on every non-null result, even when the order then fails, so host results
        // reach this instance's callback.
        ApkPluggingWorker.getInstance().setIappayCallback(payCallback);
        PayInfo info = result.getPayInfo();
        if (info == null) {//下单失败
            callback.onResult(PayResultCode.FAILURE, "", result.getErrorMessage());
            StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams(result.getErrorMessage()));
        } else if ("S".equals(info.getStatus())) {
            WukongLog.debug("WeixinPay", "调用微信支付");
            paying = true;

            String transId = info.getTransId();
            String appId = info.getAppId();
            String payFrom = info.getPayFrom();


            String payStr;
            // The host receives a JSON object holding this transid/appid string as params and 403
            // as paytype.
            payStr = "transid=" + transId + "&" + "appid=" + "YOUR_APP_ID";

            JSONObject mParams = new JSONObject();
            try {
                //Plugging支付参数设置
                mParams.put("params", payStr); // 传参数
                mParams.put("paytype", 403); //微信支付
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // An empty payFrom or IPAY_WEIXIN leads to the host call. HEEPAY_WEIXIN reports
            // failure together with the order id. Any other non-empty value makes neither call and
            // reports no result.
            if (!TextUtils.isEmpty(payFrom)) {
                if (payFrom.equals("IPAY_WEIXIN")) {
                    ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_FENTENIX_CALL, mParams);
                } else if (payFrom.equals("HEEPAY_WEIXIN")) {
                    //TODO碰到这种差错怎么办？
                    callback.onResult(PayResultCode.FAILURE, orderId, "暂不支持其他通道支付");
                }
            } else {
                ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_FENTENIX_CALL, mParams);

            }
        } else {
            // A status other than "S" gives ORDER_FAILURE with a retry prompt when no orderId was
            // stored, otherwise FAILURE with the result's message.
            callback.onResult(TextUtils.isEmpty(orderId)?PayResultCode.ORDER_FAILURE:PayResultCode.FAILURE, "", TextUtils.isEmpty(orderId)?"下单失败，请重新尝试": result.getMessage());
            StatEventReporter.reportEvent(activity,"360sdk_wukong_wxpay_fail", StatEventReporter.buildParams(TextUtils.isEmpty(orderId)?"下单失败，请重新尝试": result.getMessage()));
        }
    }
}
