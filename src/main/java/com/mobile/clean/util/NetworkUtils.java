package com.mobile.clean.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.clean.MainApplication;

/**
 * Reads the static MainApplication.appContext instead of taking a Context.
 */
public final class NetworkUtils
{
    /**
     * A project need access <strong>ACCESS_NETWORK_STATE</strong> permission.
     *
     * @return whether network is available.
     */
    public static boolean isNetworkConnected()
    {
        // No active network, for example in airplane mode, gives false.
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A project need access <strong>ACCESS_NETWORK_STATE</strong> permission.
     *
     * @return the current active network info.
     */
    private static NetworkInfo getActiveNetworkInfo()
    {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
    /**
     * 网络普遍分类
     */
    public enum NetworkType
    {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }
}
