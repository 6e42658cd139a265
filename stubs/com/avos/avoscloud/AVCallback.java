// Stand-in for LeanCloud's AVCallback (com.avos.avoscloud): delivers a result on the main thread,
// after the call that started the work has returned.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

public abstract class AVCallback<T> {
    protected abstract void internalDone0(T returnValue, AVException e);

    void internalDone(final T returnValue, final AVException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                internalDone0(returnValue, e);
            }
        });
    }

    static <T> void deliver(AVCallback<T> callback, T returnValue, AVException e) {
        if (callback != null) {
            callback.internalDone(returnValue, e);
        }
    }
}
