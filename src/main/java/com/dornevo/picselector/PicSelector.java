package com.dornevo.picselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of the picker. A screen calls init with its LoadConfig, then openSelector; the picker
 * reports through the handler with the request code it was opened with.
 */
public class PicSelector {
    private static LoadConfig sLoadConfig;
    private static OnPicSelectedResult sHandler;
    private static int sRequestCode;

    public static void init(LoadConfig loadConfig) {
        sLoadConfig = loadConfig;
    }

    public static LoadConfig getLoadConfig() {
        return sLoadConfig;
    }

    public static OnPicSelectedResult getHandler() {
        return sHandler;
    }

    public static int getRequestCode() {
        return sRequestCode;
    }

    /**
     * Up to the configured count (LoadConfig's max multi-select count).
     */
    public static void openSelector(int requestCode, OnPicSelectedResult handler) {
        openSelector(requestCode, handler, sLoadConfig.getCount());
    }

    public static void openSelector(int requestCode, OnPicSelectedResult handler, int maxcount) {
        sRequestCode = requestCode;
        sHandler = handler;
        Activity context = sLoadConfig.getContext();
        Intent intent = new Intent(context, PicSelectActivity.class);
        intent.putExtra("maxcount", maxcount);
        context.startActivity(intent);
    }
}
