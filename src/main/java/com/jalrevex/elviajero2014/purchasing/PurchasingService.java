package com.jalrevex.elviajero2014.purchasing;

import java.util.Date;

/**
 * A marketplace's billing.
 */
public interface PurchasingService {

    /**
     * Asks the marketplace to sell the product; the response says whether it was paid.
     */
    PurchaseResponse purchase(String productId);

    /**
     * The marketplace's answer to purchase(), naming the product it concerns; it cannot change
     * once made.
     */
    class PurchaseResponse {
        public final String productId;
        public final boolean paid;
        public final Date purchaseDate;

        public PurchaseResponse(String productId, boolean paid, Date purchaseDate) {
            this.productId = productId;
            this.paid = paid;
            this.purchaseDate = purchaseDate;
        }
    }
}
