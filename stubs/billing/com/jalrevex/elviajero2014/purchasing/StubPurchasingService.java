/*
 * STAND-IN: the marketplace billing (Amazon, Google, Samsung) can't be had here. This stand-in
 * answers every purchase as unpaid; only a test's own call to setAnswersPaid may change that.
 */
package com.jalrevex.elviajero2014.purchasing;

import java.util.Date;

public class StubPurchasingService implements PurchasingService {

    private static volatile boolean _answersPaid = false;

    /**
     * For tests only.
     */
    public static void setAnswersPaid(boolean answersPaid) {
        _answersPaid = answersPaid;
    }

    @Override
    public PurchaseResponse purchase(String productId) {
        return new PurchaseResponse(productId, _answersPaid, new Date());
    }
}
