// Stand-in for Google Play Billing (com.android.billingclient) that answers unpaid:
// no purchase completes unless BillingClient.grantNextPurchase(sku) was called first.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final boolean autoRenewing;

    /**
     * Unlike the library's Purchase, which is built from JSON and a signature, this one holds only
     * the SKU, the token and the renewal flag.
     */
    Purchase(String sku, String purchaseToken, boolean autoRenewing) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
