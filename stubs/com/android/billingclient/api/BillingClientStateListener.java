// Stand-in for Google Play Billing (com.android.billingclient) that answers unpaid:
// no purchase completes unless BillingClient.grantNextPurchase(sku) was called first.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int resultCode);

    void onBillingServiceDisconnected();
}
