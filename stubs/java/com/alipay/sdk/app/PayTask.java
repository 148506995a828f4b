// Plain stand-in for Alipay's com.alipay.sdk.app.PayTask (billing): no Alipay here, so pay answers
// unpaid (resultStatus 6001, cancelled) unless a test sets PayTask.paid, which no main code sets.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set only by tests, to have pay answer paid (resultStatus 9000). */
    public static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's format: resultStatus={...};memo={...};result={...}. */
    public String pay(String payInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={Payment cancelled};result={}";
    }
}
