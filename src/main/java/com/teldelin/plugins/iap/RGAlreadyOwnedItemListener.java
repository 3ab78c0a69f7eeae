/*
 * Callback shape for receiving already-owned purchases together with a result code.
 */
package com.teldelin.plugins.iap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface RGAlreadyOwnedItemListener {
    void onQueryAlreadyOwnedItemComplete(List<Purchase> purchaseList, int resultCode);
}
