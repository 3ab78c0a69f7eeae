// Stand-in for Google Play Billing (com.android.billingclient) that answers unpaid:
// no purchase completes unless BillingClient.grantNextPurchase(sku) was called first.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        // A made-up price from Rs 10.00 to Rs 99.00, not the store's.
        return "Rs " + (10 + (sku.hashCode() & 0x7fffffff) % 90) + ".00";
    }

    public String getDescription() {
        return sku.replace('_', ' ');
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkuDetails && sku.equals(((SkuDetails) o).sku);
    }

    @Override
    public int hashCode() {
        return sku.hashCode();
    }
}
