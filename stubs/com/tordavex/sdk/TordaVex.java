// Stand-in for the TordaVex patch service's entry point (com.tordavex.sdk): there is no patch server, so a fetch never
// finds a patch and the fetch interval has nothing to schedule. init installs the service's crash handler, as its
// start does.
package com.tordavex.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public final class TordaVex {
    private static final TordaVex INSTANCE = new TordaVex();

    public static TordaVex with() {
        return INSTANCE;
    }

    /**
     * Wraps the app for the patch loader and installs the crash handler; patches stay disabled.
     */
    public static ApplicationLike init(Application application) {
        ApplicationLike like = new DefaultApplicationLike(application, ShareConstants.TINKER_DISABLE, false,
                SystemClock.elapsedRealtime(), System.currentTimeMillis(), new Intent());
        Thread.setDefaultUncaughtExceptionHandler(new com.tordavex.sdk.tinker.a.a(like));
        return like;
    }

    public void setFetchPatchIntervalByHours(int hours) {
    }

    public void fetchPatchUpdate(boolean immediately) {
    }
}
