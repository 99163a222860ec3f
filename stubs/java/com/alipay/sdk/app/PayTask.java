/*
 * Stand-in for the Alipay billing SDK's PayTask, which can't be had here and is not rebuilt.
 * It takes no payment: every call answers unpaid (resultStatus 4000). Only a test's own call to
 * answerNextWith may set the answer of the next call.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "4000";
    private static String nextStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus of the next payV2 call. */
    public static synchronized void answerNextWith(String resultStatus) {
        nextStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextStatus);
            nextStatus = UNPAID;
        }
        result.put("memo", UNPAID.equals(result.get("resultStatus")) ? "支付未完成" : "");
        result.put("result", "");
        return result;
    }
}
