/*
 * Gates a game behind a subscription check. On creation it reads the wrapper settings from assets
 * and loads the screen settings, trying a downloaded file first, then a saved copy, then a bundled
 * default. It then asks a server whether the user is subscribed. If so, it starts the game
 * activity named in the manifest meta-data "game_activity" and finishes. Otherwise it queries
 * in-app and subscription product details and either replays an already owned item as a completed
 * purchase or shows buy buttons. Completed purchases go to the server, in-app items are consumed,
 * and the game starts; failures open retry dialogs tracked in dialogList.
 */
package com.teldelin.plugins.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.teldelin.plugins.iap.IAPUtil;
import com.teldelin.plugins.iap.RGConsumeCompleteListener;
import com.teldelin.plugins.iap.RGIAPManager;
import com.teldelin.plugins.iap.RGPurchaseCompleteListener;
import com.teldelin.plugins.iap.RGSKUQueryCompleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the purchase listener passed to RGIAPManager.purchaseItem and as the click listener for
 * the buy buttons, so the buttons and billing results both route back into this activity.
 */
public class ZapakMainActivity extends Activity implements RGPurchaseCompleteListener, View.OnClickListener {
    private static final String TAG = "ZapakMainActivity->>";
    /**
     * Holds this activity for the anonymous tasks and runnables, which use it as context and
     * listener; it is null until onCreate has returned from super.onCreate.
     */
    private ZapakMainActivity instance;
    /**
     * Wrapper settings parsed from wrapper_config_data.json; they supply the debug flag, the
     * orientation string, the download URL and the data passed to the subscription manager.
     */
    private ZapakWrapperConfigData configData;
    /**
     * Screen settings assigned on a background thread; its iapDetails list links button text
     * (description) to product ID, product type and duration, and later steps assume it is
     * non-null.
     */
    private ZapakConfigData zapakConfigDataForView;
    /**
     * Progress view built once the screen settings load; updateTxtViewMsg writes to it even after
     * a purchase view replaces it on screen.
     */
    private ZapakSubscriptionView mainLayout;
    private DisplayMetrics gameDisplayMetrics;
    /**
     * Each retry, failure and exit dialog shown is added here so dismissAllDialogs can cancel them
     * together; the list is emptied after every such pass.
     */
    private List<Dialog> dialogList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The settings must be parsed first because setOrientationToWrapper reads gameOrientation
        // from them.
        configData = ZapakWrapperConfigData.parseJson(ZapakWrapperUtil.readFileFromAsset(this, "wrapper_config_data.json"));
        String debugData = ZapakWrapperUtil.readFileFromExternalStorage(this, "", "zapak_wrapper_debug_data");
        // The check is case-insensitive on the file's whole content, so a file holding
        // "EnableLogs" turns logging on even when the asset flag is off.
        if (debugData != null && debugData.toLowerCase().contains("enablelogs")) {
            configData.isDebug = true;
        }
        // Shares the final flag with IAPUtil, whose printLog calls are used throughout this class.
        IAPUtil.isDebug = configData.isDebug;
        // The orientation is requested before super.onCreate and before any view is set.
        setOrientationToWrapper();
        super.onCreate(savedInstanceState);
        // Must be set before initializeZapakWrapper, whose background task reads it at once.
        instance = this;
        initializeZapakWrapper();
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        IAPUtil.printLog("Screen Height: " + metrics.heightPixels);
        IAPUtil.printLog("Screen Width: " + metrics.widthPixels);
        IAPUtil.printLog("Screen Density: " + metrics.density);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling here fires each dialog's cancel listener; an open exit dialog therefore
        // reruns the subscription check unless the activity is finishing.
        dismissAllDialogs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Same cancel pass as on resume, so no tracked dialog outlives a pause.
        dismissAllDialogs();
    }

    @Override
    public void onBackPressed() {
        // Clearing first leaves the exit dialog as the only tracked one; if an exit dialog was
        // already open, its cancellation starts a new subscription check before the new one
        // appears.
        dismissAllDialogs();
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        // Assumes the clicked view is a TextView, as the buttons added by
        // ZapakSubscriptionView.addButtons with this listener are expected to be.
        String text = ((TextView) v).getText().toString();
        for (ZapakIAPConfigData iapConfigData :
                zapakConfigDataForView.iapDetails) {
            Log.d("DevTester", "iapConfigData: " + iapConfigData.toString());
            Log.d("DevTester", "text: " + text);
            // Matches by substring, so a button reading "Monthly pack 1.99" matches the
            // description "Monthly". The first match with known details starts the purchase.
            if (text.contains(iapConfigData.description)) {
                SkuDetails sku = RGIAPManager.getSku(iapConfigData.productId);
                // A match whose product has no loaded details does not stop the loop; later
                // entries may still match, and only when none does is the failure popup shown.
                if (sku != null) {
                    RGIAPManager.purchaseItem(v.getContext(), sku, instance);
                    return;
                }
            } else {
                Log.d("DevTester", "Text not match:");
            }
        }
        showPurchaseFailedPopup(v.getContext());
    }

    @Override
    public void onPurchaseComplete(final List<Purchase> purchaseDetails, int responseCode) {
        Log.d(TAG, "PurchaseList Size: " + (purchaseDetails != null ? purchaseDetails.size() : "Null") + ", responseCode: " + RGIAPManager.parseBillingResponse(responseCode));
        // Only the list's presence decides the branch: a non-empty list goes to verification
        // whatever responseCode says, and only its first purchase is sent.
        if (purchaseDetails != null && purchaseDetails.size() > 0) {
            // Puts the progress view back in place of the buy buttons so the message below is
            // visible.
            setContentView(mainLayout);
            updateTxtViewMsg("Verifying Purchase, Please Wait");
            // This task only launches sendSubscriptionDetailsToServer, which starts its own
            // background task for the network call.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    sendSubscriptionDetailsToServer(purchaseDetails.get(0));
                    return null;
                }
            }.execute();
        } else {
            showPurchaseFailedPopup(this);
        }
    }

    /**
     * Loads the screen settings off the UI thread through three sources in order and builds the
     * progress view. A retry from the server error popup reruns it from the start.
     */
    private void initializeZapakWrapper() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String jsonData = ZapakNetworkUtil.downloadFile(configData.subscriptionDetailsFileUrl);
                // Null or empty content from the URL moves on to the copy saved on an earlier
                // launch.
                if (jsonData == null || jsonData.isEmpty()) {
                    IAPUtil.printLog("initializeZapakWrapper->>cannot download file from CDN, reading last saved file");
                    jsonData = ZapakWrapperUtil.readFileFromPrivateStorage(instance, "zapak_wrapper_data_for_view");
                }
                if (jsonData == null || jsonData.isEmpty()) {
                    IAPUtil.printLog("initializeZapakWrapper->>cannot read file from private storage, reading default file");
                    jsonData = ZapakWrapperUtil.readFileFromAsset(instance, "zapak_wrapper_config_data_for_view.json");
                }
                if (jsonData != null && !jsonData.isEmpty()) {
                    // Whichever source supplied the content is saved again, so a later launch with
                    // no network reuses the newest content that loaded.
                    ZapakWrapperUtil.saveFileToPrivateStorage(instance, "zapak_wrapper_data_for_view", jsonData);
                    zapakConfigDataForView = ZapakConfigData.parseJson(jsonData);
                }
                // A parse that yields null lands in the error popup just as a complete lack of
                // content does.
                if (zapakConfigDataForView != null) {
                    // Building and setting the view must happen on the UI thread; the subscription
                    // check then starts from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mainLayout = new ZapakSubscriptionView(instance, zapakConfigDataForView);
                            setContentView(mainLayout);
                            updateTxtViewMsg("Subscription check is in progress, Please Wait");
                            checkForSubscription(instance);
                        }
                    });
                } else {
                    showZapakServerErrorPopup(instance);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Asks the server on a background thread. A null response means the request failed; an enabled
     * subscription starts the game. Otherwise purchasable products are needed, and without
     * iapDetails the check-failed popup is shown.
     */
    private void checkForSubscription(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ZapakSubscriptionManager subManager = new ZapakSubscriptionManager();
                ServerResponseData serverResponseData = subManager.checkSubscriptionFromServer(context, configData);
                if (serverResponseData == null) {
                    showSubscriptionCheckFailedPopup(context);
                } else if (serverResponseData.isSubscriptionEnabled) {
                    // Runs on the background thread, so the one-second pause inside launchGame
                    // does not hold up the UI.
                    launchGame();
                } else if (zapakConfigDataForView == null || zapakConfigDataForView.iapDetails == null) {
                    showSubscriptionCheckFailedPopup(context);
                } else {
                    queryForSKUDetails(context);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Queries the in-app products first and, from inside that callback, the subscription products,
     * collecting both into one list. The billing calls are made from the UI thread.
     */
    private void queryForSKUDetails(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> skuDetailsList = new ArrayList<>();
                List<String> iapList = getItemsFromList(zapakConfigDataForView.iapDetails, "INAPP");
                RGIAPManager.querySKUDetails(context, iapList, BillingClient.SkuType.INAPP, new RGSKUQueryCompleteListener() {
                    @Override
                    public void onSkuQueryComplete(List<SkuDetails> skuList, int responseCode) {
                        Log.d(TAG, "onSkuQueryComplete, INAPP, SKUList Size: " + (skuList != null ? skuList.size() : "Null") + ", responseCode: " + RGIAPManager.parseBillingResponse(responseCode));
                        // A response code of -2001 ends the chain here: neither the second query
                        // nor any popup follows.
                        if (responseCode != -2001) {
                            if (skuList != null) {
                                // Partial results are kept, so an empty or failed in-app query
                                // still lets subscription products appear.
                                skuDetailsList.addAll(skuList);
                            }
                            List<String> subscriptionList = getItemsFromList(zapakConfigDataForView.iapDetails, "SUBS");
                            RGIAPManager.querySKUDetails(context, subscriptionList, BillingClient.SkuType.SUBS, new RGSKUQueryCompleteListener() {
                                @Override
                                public void onSkuQueryComplete(List<SkuDetails> skuList, int responseCode) {
                                    Log.d(TAG, "onSkuQueryComplete, SUBS, SKUList Size: " + (skuList != null ? skuList.size() : "Null") + ", responseCode: " + RGIAPManager.parseBillingResponse(responseCode));
                                    if (responseCode != -2001) {
                                        if (skuList != null) {
                                            skuDetailsList.addAll(skuList);
                                        }
                                        // At least one product from either query is needed; for
                                        // example two in-app results and zero subscription results
                                        // still show two buttons.
                                        if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                            Purchase alreadyPurchasedItem = isAnyItemPurchasedAlready(skuDetailsList);
                                            if (alreadyPurchasedItem != null) {
                                                IAPUtil.printLog("Already Purchased, So sending purchase complete callback");
                                                // An owned item skips the buy screen and goes
                                                // straight to server verification as if just bought.
                                                onPurchaseComplete(Collections.singletonList(alreadyPurchasedItem), BillingClient.BillingResponse.OK);
                                            } else {
                                                showPurchaseSubscriptionView(context, skuDetailsList);
                                            }
                                        } else {
                                            IAPUtil.printLog("Error in SKU Query Details");
                                            showSubscriptionCheckFailedPopup(context);
                                        }
                                    }
                                }
                            }, null);
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * Collects product IDs whose productType equals the given type ignoring case, so "inapp" and
     * "INAPP" both match. It returns an empty list when none do, and every entry needs a non-null
     * productType.
     */
    private List<String> getItemsFromList(List<ZapakIAPConfigData> itemList, String currencyType) {
        List<String> itemsForCurrencyList = new ArrayList<>();
        for (ZapakIAPConfigData data : itemList) {
            if (data.productType.equalsIgnoreCase(currencyType)) {
                itemsForCurrencyList.add(data.productId);
            }
        }
        return itemsForCurrencyList;
    }

    /**
     * Returns the first owned purchase in list order, or null for an empty list or when nothing is
     * owned.
     */
    private Purchase isAnyItemPurchasedAlready(List<SkuDetails> skuDetailsList) {
        Purchase itemAlreadyOwned = null;
        for (SkuDetails skuDetails :
                skuDetailsList) {
            itemAlreadyOwned = RGIAPManager.isItemAlreadyOwned(skuDetails.getSku(), skuDetails.getType());
            if (itemAlreadyOwned != null) {
                break;
            }
        }
        return itemAlreadyOwned;
    }

    /**
     * Finds the configured duration for a product ID ignoring case. It returns 0 when the ID is
     * absent, and that value is what the server receives.
     */
    private long getDurationOfIAP(String productId) {
        long duration = 0;
        for (ZapakIAPConfigData iapConfigData :
                zapakConfigDataForView.iapDetails) {
            if (iapConfigData.productId.equalsIgnoreCase(productId)) {
                duration = iapConfigData.duration;
                break;
            }
        }
        return duration;
    }

    /**
     * Reports the purchase and its configured duration to the server on a background thread, then
     * starts the game or shows the verification failure popup.
     */
    private void sendSubscriptionDetailsToServer(final Purchase purchase) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ZapakSubscriptionManager subManager = new ZapakSubscriptionManager();
                boolean isSendSuccessfully = subManager.sendSubscriptionDetailsToServer(purchase, instance, configData, getDurationOfIAP(purchase.getSku()));
                IAPUtil.printLog("sendSubscriptionDetailsToServer, Status: " + isSendSuccessfully);
                if (isSendSuccessfully) {
                    // In-app items are consumed so they can be bought again; subscriptions are not
                    // consumable and start the game directly.
                    if (RGIAPManager.getSkuType(purchase.getSku()).equalsIgnoreCase("inapp")) {
                        RGIAPManager.consumeItem(purchase.getPurchaseToken(), new RGConsumeCompleteListener() {
                            @Override
                            public void onConsumeComplete(String purchaseToken, int resultCode) {
                                // The game starts whatever resultCode the consume call reports.
                                launchGame();
                            }
                        });
                    } else {
                        launchGame();
                    }
                } else {
                    // Its Retry reruns the whole subscription check rather than resending this
                    // purchase.
                    showPurchaseVerificationFailedPopup(instance);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Builds a separate view with one button per product, wired back to this activity's onClick.
     * mainLayout keeps pointing at the progress view.
     */
    private void showPurchaseSubscriptionView(final Context context, final List<SkuDetails> skuDetailsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZapakSubscriptionView view = new ZapakSubscriptionView(context, zapakConfigDataForView);
                view.addButtons(skuDetailsList, instance);
                setContentView(view);
            }
        });
    }

    /**
     * Shown when no screen settings could be loaded. Retry reruns the full loading chain, and the
     * message changes when there is no network connection.
     */
    private void showZapakServerErrorPopup(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "Error in communication Zapak Server. Please try again";
                String positiveBtmMsg = "Retry";
                if (!ZapakWrapperUtil.isNetworkConnected(context)) {
                    msg = "Internet is not connected, Please check internet connection";
                }
                Dialog dialog = ZapakWrapperUtil.showDialog(context, msg, positiveBtmMsg, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                initializeZapakWrapper();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
                if (dialog != null) {
                    // Not cancelable, so a touch outside cannot close it; the key listener below
                    // handles back instead.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning false for other keys leaves their default handling in
                            // place.
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            // Back closes this popup and offers the exit dialog; cancelling that
                            // dialog reruns the subscription check.
                            dialog.cancel();
                            showExitDialog();
                            return false;
                        }
                    });
                    dialogList.add(dialog);
                }
            }
        });
    }

    /**
     * Shown when a button matched no product or a purchase returned no items. Its single button
     * only closes it, leaving the buy buttons in place for another attempt.
     */
    private void showPurchaseFailedPopup(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "It seems your subscription activation has failed. Please try again";
                String positiveBtmMsg = "Cancel";
                if (!ZapakWrapperUtil.isNetworkConnected(context)) {
                    msg = "Internet is not connected, Please check internet connection";
                }
                Dialog dialog = ZapakWrapperUtil.showDialog(context, msg, positiveBtmMsg, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
                if (dialog != null) {
                    // Cancelable, since closing it needs no follow-up step.
                    dialog.setCancelable(true);
                    dialogList.add(dialog);
                }
            }
        });
    }

    /**
     * Shown when the server or product queries fail; Retry reruns checkForSubscription, which
     * starts its own background task.
     */
    private void showSubscriptionCheckFailedPopup(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "It seems your subscription checking has failed. Please try again";
                String positiveBtmMsg = "Retry";
                if (!ZapakWrapperUtil.isNetworkConnected(context)) {
                    msg = "Internet is not connected, Please check internet connection";
                }
                Dialog dialog = ZapakWrapperUtil.showDialog(context, msg, positiveBtmMsg, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                checkForSubscription(context);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
                if (dialog != null) {
                    // Like the server error popup, back cancels it and leads to the exit dialog.
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            dialog.cancel();
                            showExitDialog();
                            return false;
                        }
                    });
                    dialogList.add(dialog);
                }
            }
        });
    }

    /**
     * Shown when the server did not accept the purchase details; Retry goes back to the
     * subscription check, which may find the subscription now active.
     */
    private void showPurchaseVerificationFailedPopup(final Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "It seems your subscription verification has failed. Please try again";
                String positiveBtmMsg = "Retry";
                if (!ZapakWrapperUtil.isNetworkConnected(context)) {
                    msg = "Internet is not connected, Please check internet connection";
                }
                Dialog dialog = ZapakWrapperUtil.showDialog(context, msg, positiveBtmMsg, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                checkForSubscription(context);
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            dialog.cancel();
                            showExitDialog();
                            return false;
                        }
                    });
                    dialogList.add(dialog);
                }
            }
        });
    }

    /**
     * Offers to leave. Exit finishes the activity, while Cancel, back or a dismissAllDialogs pass
     * cancel it. The cancel listener then reruns the subscription check, so the user is sent back
     * through the gate.
     */
    private void showExitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "Do you want to exit Game ?";
                Dialog dialog = ZapakWrapperUtil.showDialog(instance, msg, "Exit", "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                break;
                        }
                    }
                });
                if (dialog != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (isFinishing()) {
                                return; // Exit, or the game's start, finished the activity: its pause cancels this dialog
                            }
                            // The subscription check is started from inside a background task
                            // here, and it starts its own task in turn.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    checkForSubscription(instance);
                                    return null;
                                }
                            }.execute();
                        }
                    });
                    dialog.setCancelable(true);
                    dialogList.add(dialog);
                }
            }
        });
    }

    /**
     * Shows a success message and pauses the calling thread for 1000 ms. It then starts the
     * activity named by the "game_activity" meta-data entry and finishes this one.
     */
    private void launchGame() {
        updateTxtViewMsg("Congratulations user! You have successfully subscribed to our package. Enjoy playing games at Zapak");
        try {
            Thread.sleep(1000l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    String activityName = appInfo.metaData.getString("game_activity");
                    // With no such entry nothing starts and the wrapper stays on screen; lookup
                    // errors are caught and only printed.
                    if (activityName != null) {
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), activityName);
                        startActivity(intent);
                        // Finishing after the start removes the wrapper from the back stack, so
                        // back from the game does not return here.
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the lowercased setting to an orientation, so "SensorLandscape" gives sensor landscape;
     * unknown values request nothing. gameOrientation must be non-null.
     */
    private void setOrientationToWrapper() {
        String orientation = configData.gameOrientation.toLowerCase();
        Log.d("Zapak Wrapper", "Screen Orientation: " + orientation);
        switch (orientation) {
            case "landscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case "sensorlandscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case "portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case "sensorportrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case "fullsensor":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }
    }

    /**
     * Reads the same meta-data entry as launchGame; if the lookup throws, for example because
     * there is no meta-data bundle, the initial value is returned.
     */
    private String getGameActivityName() {
        String activityName = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            activityName = appInfo.metaData.getString("game_activity");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return activityName;
    }

    /**
     * Returns the manifest orientation of the activity whose name matches the meta-data value
     * ignoring case. Activity names here are full class names, so the meta-data must hold one too.
     */
    private int getGameActivityOrientation() {
        // Stays 0 when no activity matches or the lookup fails; 0 is also the value of
        // SCREEN_ORIENTATION_LANDSCAPE.
        int orientation = 0;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] infoList = packageInfo.activities;
            String gameActivityName = getGameActivityName();
            for (ActivityInfo info : infoList) {
                if (info.name.equalsIgnoreCase(gameActivityName)) {
                    orientation = info.screenOrientation;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    private void updateTxtViewMsg(String message) {
        // Guards the period before the screen settings load, when no progress view exists yet.
        if (mainLayout != null) {
            mainLayout.updateProgressBar(message);
        }
    }

    /**
     * Cancels rather than dismisses, so the cancel listeners run, then empties the list so each
     * dialog is cancelled at most once per pass.
     */
    private void dismissAllDialogs() {
        if (dialogList != null) {
            for (Dialog dialog : dialogList) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        }
        dialogList.clear();
    }
}
