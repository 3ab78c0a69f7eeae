/*
 * Receives purchase results from RGIAPManager: a purchase list, possibly null, plus a response
 * code.
 */
package com.teldelin.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface RGPurchaseCompleteListener {
    void onPurchaseComplete(List<Purchase> purchases, int responseCode);
}
