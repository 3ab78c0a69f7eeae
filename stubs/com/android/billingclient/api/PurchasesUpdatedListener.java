// Stand-in for Google Play Billing (com.android.billingclient) that answers unpaid:
// no purchase completes unless BillingClient.grantNextPurchase(sku) was called first.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
