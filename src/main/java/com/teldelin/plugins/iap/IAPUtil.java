/*
 * Writes debug messages to Android's log under a shared tag, only while the static isDebug flag is
 * true.
 */
package com.teldelin.plugins.iap;

import android.util.Log;

public class IAPUtil {

    public static final String TAG = "RG_IAP_Plugin: ";

    public static boolean isDebug = true;


    public static void printLog(String message){
        if (isDebug){
            Log.d(TAG, message);
        }
    }
}
