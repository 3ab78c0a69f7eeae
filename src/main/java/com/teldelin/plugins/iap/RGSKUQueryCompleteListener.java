package com.teldelin.plugins.iap;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * skuDetailsList is null on failure; responseCode then explains why.
 */
public interface RGSKUQueryCompleteListener {
    /**
     * Interface callback method
     * @param skuDetailsList
     * @param responseCode
     */
    void onSkuQueryComplete(List<SkuDetails> skuDetailsList, int responseCode);
}
