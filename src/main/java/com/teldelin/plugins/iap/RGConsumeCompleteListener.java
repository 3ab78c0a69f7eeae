package com.teldelin.plugins.iap;

/**
 * Called once per consume attempt, whether it succeeds or fails.
 */
public interface RGConsumeCompleteListener {
    /**
     * Method will be called on consume complete
     * @param purchaseToken : purchase token
     * @param resultCode : result code
     */
    void onConsumeComplete(String purchaseToken, int resultCode);
}
