/*
 * Decides whether to prompt the user about switching to no-picture mode. getInstance keeps a
 * Context from its first call, and isNeedShowNopicDialog combines a session flag, two stored
 * preferences, App's in-memory mode and a check of the active connection. setNopicMode saves the
 * user's answer through SharePreferenceManager. The isAsk flag is static, so every caller shares
 * it whatever instance they hold.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratara.pracg.base.App;

/**
 * An Util class for check user's network is usable for show images.
 */

public class NetworkChangeUtil {
    private static NetworkChangeUtil mInstance;
    private static Context sContext;
    private static boolean isAsk = false;

    public static boolean isAsk() {
        return isAsk;
    }

    public static void setIsAsk(boolean isAsk) {
        NetworkChangeUtil.isAsk = isAsk;
    }

    public static NetworkChangeUtil getInstance(Context context) {
        // The context is stored only when the singleton is first created; contexts passed to later
        // calls are ignored.
        if (mInstance == null) {
            sContext = context;
            mInstance = new NetworkChangeUtil();
        }
        return mInstance;
    }

    public static void setInstance(NetworkChangeUtil mInstance) {
        NetworkChangeUtil.mInstance = mInstance;
    }

    /**
     * True only when all four hold: not yet asked this session, never-ask not chosen, no-pic mode
     * off, and the connection is not counted as open by isOpenNetwork.
     */
    public boolean isNeedShowNopicDialog() {
        return !isAsk && !SharePreferenceManager.getNeverAskNoPicMode() && !App.isNoPicMode() && !isOpenNetwork();
    }

    /**
     * Wi-Fi counts as open, while mobile data and no active network count as closed. Any other
     * network type falls back to NetworkInfo.isAvailable().
     */
    private boolean isOpenNetwork() {
        boolean result = true;
        ConnectivityManager connManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            if (1 == networkType) {//wifi environment
                result = true;
            } else if (networkType == 0) {  //data network
                result = false;
            } else {
                result = connManager.getActiveNetworkInfo().isAvailable();
            }
        } else {//no network environment
            result = false;
        }
        return result;
    }

    /**
     * Goes through SharePreferenceManager, whose setNoPicMode also updates the App flag that
     * isNeedShowNopicDialog reads.
     */
    public static void setNopicMode(boolean isnopicmode, boolean isNeverAsk) {
        SharePreferenceManager.setNoPicMode(isnopicmode);
        SharePreferenceManager.setNeverAskNoPicMode(isNeverAsk);
    }
}
