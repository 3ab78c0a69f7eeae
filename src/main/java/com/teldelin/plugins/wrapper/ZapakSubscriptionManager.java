/*
 * Carries out three server exchanges: fetching the list of purchasable items, asking whether this
 * device already has a subscription, and reporting a completed purchase. Each exchange builds its
 * request from the URLs in ZapakWrapperConfigData, plus device and package identifiers from
 * ZapakWrapperUtil. It sends the request through ZapakNetworkUtil and maps the string response to
 * objects. The methods do their network I/O on the calling thread and keep no state between calls.
 */
package com.teldelin.plugins.wrapper;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teldelin.plugins.iap.RGIAPManager;

import java.util.ArrayList;
import java.util.List;

public class ZapakSubscriptionManager {

    /**
     * Returns null when the download yields "", which is how every network failure surfaces.
     * Otherwise Gson parses the body as a JSON array of ZapakConfigData items.
     */
    public List<ZapakConfigData> getIAPItemsFromZapakServer(Context context, ZapakWrapperConfigData config) {
        List<ZapakConfigData> listConfigData = null;
        //Prepare URL
        String url = config.subscriptionDetailsFileUrl;

        String serverResponse = ZapakNetworkUtil.downloadFile(url);

        if (serverResponse != null && !serverResponse.isEmpty()) {
            Gson gson = new Gson();

            // The anonymous TypeToken subclass keeps the ArrayList element type available at
            // runtime, which Gson needs because generic types are erased.
            TypeToken<ArrayList<ZapakConfigData>> token = new TypeToken<ArrayList<ZapakConfigData>>(){};
            listConfigData = gson.fromJson(serverResponse, token.getType());
        }
        return listConfigData;
    }

    /**
     * Sends only device id, package name and game id; a null result means no usable response
     * arrived.
     */
    public ServerResponseData checkSubscriptionFromServer(Context context, ZapakWrapperConfigData config) {
        ServerResponseData responseData = null;

        //Create ServerRequestData object from config data
        ServerRequestData serverRequestData = new ServerRequestData();
        serverRequestData.deviceId = ZapakWrapperUtil.getAndroidId(context);
        serverRequestData.packageName = ZapakWrapperUtil.getPackageName(context);
        serverRequestData.gameId = config.gameId;

        //Prepare URL
        String requestUrl = config.subscriptionCheckUrl;

        //Serialize request data to JSON
        String jsonStringToSend = serverRequestData.toJson();

        //Send Request to server
        String serverResponse = ZapakNetworkUtil.sendPostRequestToURL(requestUrl, jsonStringToSend, context);

        //Parse response
        if (serverResponse != null && !serverResponse.isEmpty()) {
            responseData = ServerResponseData.parseJson(serverResponse);
        }
        return responseData;
    }

    /**
     * Returns true only when the reply parses and its isError flag is false, so a failed request
     * or an unparseable reply gives false.
     */
    public boolean sendSubscriptionDetailsToServer(Purchase purchase, Context context,
                                                   ZapakWrapperConfigData config, long duration) {
        boolean response = false;
        //Create ServerRequestData object from purchase item
        ServerRequestData serverRequestData = new ServerRequestData();

        //Prepare ServerRequestData
        serverRequestData.deviceId = ZapakWrapperUtil.getAndroidId(context);
        serverRequestData.packageName = ZapakWrapperUtil.getPackageName(context);
        serverRequestData.purchaseToken = purchase.getPurchaseToken();
        serverRequestData.subscriptionId = purchase.getSku();
        serverRequestData.gameId = config.gameId;
        // The product type is looked up from the SKU through RGIAPManager, not taken from the
        // Purchase.
        serverRequestData.productType = RGIAPManager.getSkuType(purchase.getSku());
        serverRequestData.duration = duration;


        String serverResponse = ZapakNetworkUtil.sendPostRequestToURL(config.subscriptionSendUrl, serverRequestData.toJson(), context);
        ServerResponseData serverResponseData = ServerResponseData.parseJson(serverResponse);

        if (serverResponseData != null) {
            response = !serverResponseData.isError;
        }

        return response;
    }

}
