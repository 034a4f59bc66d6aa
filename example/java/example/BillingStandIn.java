/*
 * Answers every pay call as unpaid. The first method returns a fixed status string with code 6001,
 * and the second returns a result object with code 2 and an empty signvalue.
 */
package example;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's pay SDKs (a billing service is not rebuilt here): every payment comes
 * back unpaid, cancelled by the player.
 */
public class BillingStandIn {

    /** Alipay's answer to an order: 6001, cancelled by the player. */
    public String alipay(String payData) {
        return "resultStatus={6001};memo={};result={}";
    }

    /** The other pay SDK's answer: any code but 0 (paid) and 4 (paying) is unpaid. */
    public JSONObject otherPay(Object params) throws JSONException {
        return new JSONObject().put("resultCode", 2).put("signvalue", "").put("resultInfo", "支付已取消");
    }
}
