// Stand-in for Google Play Billing (com.android.billingclient) that answers unpaid:
// no purchase completes unless BillingClient.grantNextPurchase(sku) was called first.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BillingClient {

    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static String grantedSku;
    private static final HashSet<String> ownedTokens = new HashSet<>();
    private static int tokenCount;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored: this client never reaches Google Play, and each answer below is made
     * up here and posted to the main looper.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The next launchBillingFlow for this sku completes with OK and a Purchase (the only way a purchase completes). */
    public static synchronized void grantNextPurchase(String sku) {
        grantedSku = sku;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always reports OK in this stub, unlike the library, where it can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        if (params.getSkusList() != null) {
            for (String sku : params.getSkusList()) {
                skuDetailsList.add(new SkuDetails(sku, params.getSkuType()));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, skuDetailsList);
            }
        });
    }

    /**
     * No purchase screen is shown. Unless grantNextPurchase named this SKU, the listener gets
     * USER_CANCELED with null purchases, and the return value is always OK.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int responseCode;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (grantedSku != null && grantedSku.equalsIgnoreCase(params.getSku())) {
                String token = "token." + params.getSku() + "." + (++tokenCount);
                ownedTokens.add(token);
                purchases = new ArrayList<>();
                purchases.add(new Purchase(params.getSku(), token, SkuType.SUBS.equals(params.getSkuType())));
                responseCode = BillingResponse.OK;
                grantedSku = null;
            } else {
                purchases = null;
                responseCode = BillingResponse.USER_CANCELED;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(responseCode, purchases);
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Always an empty list here, unlike the library, which lists the purchases the user owns.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                historyListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<Purchase>());
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int responseCode;
        synchronized (BillingClient.class) {
            responseCode = ownedTokens.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}
