/*
 * Receives purchase history from RGIAPManager.getPurchaseHistory as a list, possibly null, and
 * response code.
 */
package com.teldelin.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface RGPurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(List<Purchase> purchasesList, int responseCode);
}
