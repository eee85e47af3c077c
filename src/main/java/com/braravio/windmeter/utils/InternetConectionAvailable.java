/*
 * Answers whether any network the connectivity service lists is connected at this moment, and
 * answers false when the context is null or no listed network is connected.
 */
package com.braravio.windmeter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConectionAvailable {

    public static boolean isNetworkAvailable(Context context) {
        boolean internet = false;

        if (context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
            for (NetworkInfo info : netInfo)
                if (info.isConnected())
                    internet = true;
        }

        return internet;
    }
}
