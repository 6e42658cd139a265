// Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request): runs the request on okhttp's threads and
// hands the outcome to the callback on the main thread; a non-2xx answer is an error, as in the library. Requests to
// the app's album API are answered in the process by its stand-in (com.avos.avoscloud.AlbumPicApi).
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.avos.avoscloud.AlbumPicApi;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final int id = 0;
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        final String album = AlbumPicApi.answer(request.url().toString());
        if (album != null) {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(album, id);
                }
            });
            return;
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code is: " + response.code());
                    }
                    final String body = response.body().string();
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, id);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
