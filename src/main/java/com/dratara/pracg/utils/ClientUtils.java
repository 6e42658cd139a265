/*
 * Wraps an OkHttpUtils GET request and maps its callback onto OnHandleNetwork: a transport error
 * calls onFailed, and any response body is logged under the "json" tag and handed to onSuccess.
 */
package com.dratara.pracg.utils;

import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ClientUtils {
    /**
     * okGet reaches only onSuccess and onFailed; it never calls onDataError.
     */
    public interface OnHandleNetwork {
        void onSuccess(String json);

        void onFailed();

        void onDataError(String json);
    }

    public static void okGet(String url, final OnHandleNetwork handleNetwork) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        handleNetwork.onFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("json", "response: " + response);
                        handleNetwork.onSuccess(response);
                    }
                });

    }

}
