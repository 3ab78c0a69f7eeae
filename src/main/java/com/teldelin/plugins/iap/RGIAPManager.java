/*
 * Wraps one shared Google Play BillingClient behind static calls for SKU lookup, purchase,
 * ownership and history queries, and consumption. The first querySKUDetails call creates and
 * connects the client, and once setup succeeds it re-enters querySKUDetails with the same
 * arguments. Query results are cached in a shared set that the getSku-style lookups search. The
 * other calls need a connected client and otherwise hand their listener
 * RESPONSE_BILLING_NOT_INITIALIZE. Purchase results travel through the stored
 * purchaseCompleteListener, which the client's update listener reads when a result arrives, so the
 * listener supplied last receives them.
 */
package com.teldelin.plugins.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class RGIAPManager {

    /**
     * Result code for an empty SKU list
     */
    public static final int RESPONSE_SKU_LIST_EMPTY = -2000;

    /**
     * Result code when Billing client SDK is not initialized
     */
    public static final int RESPONSE_BILLING_NOT_INITIALIZE = -2001;

    /**
     * Null until the first querySKUDetails call and again after a service disconnect; a non-null
     * client that is not ready means the connection is still pending or setup failed.
     */
    private static BillingClient billingClient;

    /**
     * Written by purchaseItem and initializeIAP and read by onPurchasesUpdated when a result
     * arrives, so a later purchaseItem call redirects the result of a flow started earlier.
     */
    private static RGPurchaseCompleteListener purchaseCompleteListener;
    /**
     * Holds every SkuDetails returned by any query; entries are only added, never removed here,
     * and the lookup methods scan it linearly in HashSet order.
     */
    private static HashSet<SkuDetails> globalSkuHashSet = new HashSet<>();


    /**
     * Call method to query SKU details from Store
     *
     * @param context
     * @param consumableList
     * @param skuType
     * @param skuQueryCompleteListener
     * @param purchaseCompleteListener
     */
    public static void querySKUDetails(final Context context, final List<String> consumableList, final String skuType, final RGSKUQueryCompleteListener skuQueryCompleteListener, final RGPurchaseCompleteListener purchaseCompleteListener) {

        // A null client means no connection has been attempted or the service disconnected, so
        // this call connects first and the query itself runs later from onBillingSetupFinished.
        if (billingClient == null) {
            //Initialize IAP
            IAPUtil.printLog("querySKUDetails, Initializing IAP ");
            initializeIAP(context, consumableList, skuType, skuQueryCompleteListener, purchaseCompleteListener);

        } else if (billingClient.isReady()) {
            IAPUtil.printLog("querySKUDetails, Querying items: SKUList Size: " + (consumableList != null ? consumableList.size() : "null"));
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(consumableList).setType(skuType);
            // The response arrives asynchronously; results are cached before the caller's listener
            // runs, so lookups made inside that listener already see them.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    IAPUtil.printLog("querySKUDetails, onSkuDetailsResponse, Response Code:" + responseCode);
                    //Save SKU list to global list
                    if (skuDetailsList != null) {
                        globalSkuHashSet.addAll(skuDetailsList);
                        IAPUtil.printLog("onSkuDetailsResponse, Added SKU Count: " + skuDetailsList.size() + ", Total SKU in Set Count:" + globalSkuHashSet.size());
                    }
                    if (skuQueryCompleteListener != null) {
                        skuQueryCompleteListener.onSkuQueryComplete(skuDetailsList, responseCode);
                    }
                }
            });
        } else {
            //Billing client is not ready
            if (skuQueryCompleteListener != null){
                // Reached when the client exists but is not connected, for example a second call
                // made while the first connection is pending, or any call after setup failed; no
                // reconnect is attempted here.
                skuQueryCompleteListener.onSkuQueryComplete(null, RGIAPManager.RESPONSE_BILLING_NOT_INITIALIZE);
            }else{
                IAPUtil.printLog("querySKUDetails, listenet is null");
            }
        }
    }

    /**
     * Call method to purchase item
     * @param context : Activity context
     * @param skuDetails : SkuDetails object
     * @param listener : RGPurchaseCompleteListener object(Purchase response listener)
     */
    public static void purchaseItem(Context context, SkuDetails skuDetails, RGPurchaseCompleteListener listener){
        // Delegates with the SKU id and type read from skuDetails, so skuDetails must be non-null.
        purchaseItem(context, skuDetails.getSku(), skuDetails.getType(), listener);
    }

    /**
     * Call method to purchase item
     * @param context : Activity context
     * @param itemId : Item id Should be non-null
     * @param skuType : Sku type(subscription/in-app)
     * @param purchaseCompleteListener : RGPurchaseCompleteListener object(Purchase response listener)
     */
    public static void purchaseItem(Context context, String itemId, String skuType, RGPurchaseCompleteListener purchaseCompleteListener){
        IAPUtil.printLog("purchaseItem, ItemId :"+itemId);
        //Save purchase callback listener to local variable
        RGIAPManager.purchaseCompleteListener = purchaseCompleteListener;
        //Check billing client state is ready
        if (billingClient != null && billingClient.isReady()){
            //Check already purchase same item
            Purchase purchase = isItemAlreadyOwned(itemId, skuType);
            // Only an owned auto-renewing purchase short-circuits; an owned purchase that does not
            // auto-renew falls through to launchBillingFlow, which may itself answer
            // ITEM_ALREADY_OWNED.
            if (purchase != null && purchase.isAutoRenewing()){
                //Already owned
                if (purchaseCompleteListener != null){
                    List<Purchase> alreadyPurchaseList = new ArrayList<Purchase>();
                    alreadyPurchaseList.add(0, purchase);
                    // The listener is called synchronously with a one-element list holding the
                    // owned purchase and the library's ITEM_ALREADY_OWNED code.
                    purchaseCompleteListener.onPurchaseComplete(alreadyPurchaseList, BillingClient.BillingResponse.ITEM_ALREADY_OWNED);
                }
            }else {
                //Launch purchase flow
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSku(itemId)
                        .setType(skuType)
                        .build();
                // The context is cast to Activity, so a context that is not an Activity throws
                // ClassCastException.
                int responseCode = billingClient.launchBillingFlow((Activity) context, billingFlowParams);
                // ITEM_ALREADY_OWNED then runs queryAlreadyOwnedItems, which hands the listener
                // every owned purchase of skuType rather than only itemId; OK sends nothing here,
                // because the purchase result arrives later through onPurchasesUpdated.
                IAPUtil.printLog("purchaseItem, Billing Flow Response Code:" + parseBillingResponse(responseCode));

                //Check resultcode
                if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                    //Query item is already owned by user.
                    //It will be callback on purchaseCompleteListener object
                    queryAlreadyOwnedItems(skuType, purchaseCompleteListener);
                } else if (responseCode != BillingClient.BillingResponse.OK) {
                    //5 = Some error on purchase flow. might be developer error
                    //4 = ITEM_UNAVAILABLE
                    if (purchaseCompleteListener != null) {
                        // Any code other than OK or ITEM_ALREADY_OWNED is reported at once with a
                        // null list.
                        purchaseCompleteListener.onPurchaseComplete(null, responseCode);
                    }
                }
            }
        }else{
            //Billing client is not initialized
            IAPUtil.printLog("purchaseItem, billing client is not initialized");

            if (purchaseCompleteListener != null) {
                // Also taken when the client is null, so this method never starts a connection;
                // querySKUDetails must have connected the client first.
                purchaseCompleteListener.onPurchaseComplete(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /**
     *
     * @param skuType
     * @param purchaseCompleteListener
     */
    public static void queryAlreadyOwnedItems(String skuType, RGPurchaseCompleteListener purchaseCompleteListener) {
        // queryPurchases returns its result directly, so the listener is called before this method
        // returns.
        if (billingClient != null && billingClient.isReady()){
            //Query purchase item list from google play
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            //Query result response list
            if (purchaseCompleteListener != null) {
                // List and code are passed through unchanged from the library result.
                purchaseCompleteListener.onPurchaseComplete(result.getPurchasesList(), result.getResponseCode());
            }
        }else {
            //Billing client is not initialized
            if (purchaseCompleteListener != null) {
                purchaseCompleteListener.onPurchaseComplete(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /**
     *
     * @param skuType
     * @param onPurchaseHistoryResponseListener
     */
    public static void getPurchaseHistory(String skuType, final RGPurchaseHistoryResponseListener onPurchaseHistoryResponseListener){
        if (billingClient != null && billingClient.isReady()){
            //Launch query method
            billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                    //Call to listener
                    if (onPurchaseHistoryResponseListener != null){
                        // Passes the list first and the code second, the reverse of the library
                        // callback's order.
                        onPurchaseHistoryResponseListener.onPurchaseHistoryResponse(purchasesList, responseCode);
                    }
                }
            });
        }else {
            //Billing client is null or not initialized
            if (onPurchaseHistoryResponseListener != null){
                // Same not-ready rule as the other calls: a null list with
                // RESPONSE_BILLING_NOT_INITIALIZE.
                onPurchaseHistoryResponseListener.onPurchaseHistoryResponse(null, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /**
     *
     * @param purchaseToken
     * @param listener
     */
    public static void consumeItem(String purchaseToken, final RGConsumeCompleteListener listener){
        //Check billing is ready or not
        if (billingClient != null && billingClient.isReady()){
            //Start consume
            billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(int resultCode, String purchaseToken) {
                    IAPUtil.printLog("onConsumeResponse, Result Code:"+ parseBillingResponse(resultCode));
                    if (listener != null){
                        // Forwards the token reported by the library callback, while the not-ready
                        // branch below echoes the caller's own token.
                        listener.onConsumeComplete(purchaseToken, resultCode);
                    }
                }
            });
        }else {
            //Billing client is null or not initialized
            if (listener != null){
                listener.onConsumeComplete(purchaseToken, RESPONSE_BILLING_NOT_INITIALIZE);
            }
        }
    }

    /*
    Initialize Google billing sdk
     */
    private static void initializeIAP(final Context context, final List<String> consumableList, final String skuType, final RGSKUQueryCompleteListener skuQueryCompleteListener, final RGPurchaseCompleteListener purchaseCompleteListener){
        //Save purchase complete listener to local variable
        RGIAPManager.purchaseCompleteListener = purchaseCompleteListener;
        //Create billing client object
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                IAPUtil.printLog("onPurchasesUpdated, Response Code:" + responseCode);

                //Callback to onPurchaseCompleteListener
                if (RGIAPManager.purchaseCompleteListener != null){
                    // Reads the static field at callback time rather than the initializeIAP
                    // argument, so results go to whichever listener was stored last.
                    RGIAPManager.purchaseCompleteListener.onPurchaseComplete(purchases, responseCode);
                }
            }
        }).build();

        //Service connection state listener
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int resultCode){
                IAPUtil.printLog("onBillingSetupFinished, ResultCode: " + resultCode);

                //Launch query sku details
                if (billingClient.isReady()){
                    // Since billingClient is now non-null and ready, this call takes the query
                    // branch instead of initializing again.
                    RGIAPManager.querySKUDetails(context, consumableList, skuType, skuQueryCompleteListener, purchaseCompleteListener);
                }else {
                    if (skuQueryCompleteListener != null){
                        // On failed setup the SKU listener gets the setup result code with a null
                        // list; billingClient stays non-null, so later querySKUDetails calls
                        // report RESPONSE_BILLING_NOT_INITIALIZE instead of reconnecting.
                        skuQueryCompleteListener.onSkuQueryComplete(null, resultCode);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //Reset billing client
                IAPUtil.printLog("onBillingServiceDisconnected called");
                // Clearing the client makes the next querySKUDetails call build and connect a new
                // one; until then the other methods report RESPONSE_BILLING_NOT_INITIALIZE.
                billingClient = null;
            }
        });
    }

    //Get sku type
    public static String getSkuType(String itemId){
        // Matches case-insensitively against cached SKUs only, so an id never returned by
        // querySKUDetails yields the literal "UNKNOWN" rather than null.
        for (SkuDetails skuDetails : globalSkuHashSet){
            if (skuDetails.getSku().equalsIgnoreCase(itemId)){
                return skuDetails.getType();
            }
        }
        return "UNKNOWN";
    }


    //Get SKU detail object by price
    public static SkuDetails getSkuByPriceAndDescription(String transactionData){
        // A SKU matches when both its price string and its description occur as substrings of
        // transactionData; for example, price "$0.99" and description "100 coins" match any text
        // containing both. If several match, the first in HashSet iteration order wins.
        for (SkuDetails skuDetails : globalSkuHashSet){
            //Compare price and description to find sku
            if (transactionData.contains(skuDetails.getPrice()) && transactionData.contains(skuDetails.getDescription())){
                return skuDetails;
            }
        }
        return null;
    }

    //Get sku by productid
    public static SkuDetails getSku(String productId){
        // Same case-insensitive search as getSkuType, but returns the SkuDetails, or null when
        // absent.
        for (SkuDetails skuDetails : globalSkuHashSet){
            if (skuDetails.getSku().equalsIgnoreCase(productId)){
                return skuDetails;
            }
        }
        return null;
    }

    //Sku is exist in global SKU list or not
    public static boolean isSkuExistInGlobalList(String itemId){
        // Equivalent to getSku(itemId) != null.
        for (SkuDetails skuDetails : globalSkuHashSet){
            if (skuDetails.getSku().equalsIgnoreCase(itemId)){
                return true;
            }
        }
        return false;
    }

    //Check item is already owned by user or not
    public static Purchase isItemAlreadyOwned(String itemId, String skuType){
        // Returns null when the client is not ready, the query fails or has no list, or no
        // purchase SKU equals itemId ignoring case; otherwise returns the first matching purchase.
        if (billingClient != null && billingClient.isReady()){
            //Query owned purchases from google play
            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(skuType);
            if (purchaseResult != null && purchaseResult.getPurchasesList() != null && purchaseResult.getResponseCode() == BillingClient.BillingResponse.OK) {
                for (Purchase purchase : purchaseResult.getPurchasesList()) {
                    if (purchase.getSku().equalsIgnoreCase(itemId)) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }

    //Parse billing response
    public static String parseBillingResponse(int billingResponseCode){
        String response = "UNKNOWN";
        // Library codes and the two plugin codes map to their constant names, and any other value
        // stays "UNKNOWN". Both negative plugin codes sit as case labels beside the library
        // constants, so they must differ from every one of them or the switch would not compile.
        switch (billingResponseCode){
            case BillingClient.BillingResponse.OK:
                response = "OK";
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                response = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                response = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponse.ERROR:
                response = "ERROR";
                break;
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                response = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                response = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                response = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                response = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                response = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                response = "SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                response = "USER_CANCELED";
                break;
            case RESPONSE_BILLING_NOT_INITIALIZE:
                response = "BILLING_NOT_INITIALIZE";
                break;
            case RESPONSE_SKU_LIST_EMPTY:
                response = "SKU_LIST_EMPTY";
                break;
        }
        return response;
    }
}
