/*
 * Handles uncaught exceptions by logging each one, running two checks that can drop the loaded
 * Tinker patch, then passing the crash to the handler that was the default when this one was
 * built. The fast-crash check counts crashes within five seconds of application start, using
 * values read from f.a(), and cleans the patch once the count reaches three. The cause-chain
 * check, once d.a accepts the throwable, looks for an IllegalAccessError with a fixed message,
 * then kills other processes, cleans the patch and disables Tinker.
 */
package com.tordavex.sdk.tinker.a;

import android.os.SystemClock;

import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tordavex.sdk.a.d;
import com.tordavex.sdk.a.f;

public final class a implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Tinker.SampleUncaughtExHandler";

    /**
     * A crash 3000 ms after start is fast and counted; one at 6000 ms skips the counting entirely.
     */
    private static final long FAST_CRASH_WINDOW_MS = 5 * 1000L;

    private static final String XPOSED_ERROR_MESSAGE = "Class ref in pre-verified class resolved to unexpected implementation";

    /**
     * Compared with e() plus one, and reaching it is enough: a computed count of exactly 3 already
     * triggers the clean.
     */
    private static int MAX_FAST_CRASH_COUNT = 3;

    private final ApplicationLike applicationLike;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public a(ApplicationLike applicationLike) {
        // Read once here; if this instance were already the default at construction, the final
        // delegation would call back into itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.applicationLike = applicationLike;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        TinkerLog.e(TAG, "uncaughtException: %s", throwable.getMessage());
        // 首先查看 handle fast crash
        handleFastCrash();
        // 查看是否 handle X 模组
        cleanOnXposedError(throwable);
        defaultHandler.uncaughtException(thread, throwable);

    }


    /**
     * On each pass d.a gets the original throwable, not the current cause, until it returns true;
     * isXposed then stays true.
     */
    private void cleanOnXposedError(Throwable throwable  ) {
        boolean isXposed = false;
        Throwable currentThrowable = throwable;
        while (currentThrowable != null) {
            if (!isXposed) isXposed = d.a(throwable);
            if (isXposed) {
                if (applicationLike == null || applicationLike.getApplication() == null) {
                    return;
                }
                if (!TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
                    return;
                }
                if ((currentThrowable instanceof IllegalAccessError)
                        && currentThrowable.getMessage().contains(XPOSED_ERROR_MESSAGE)) {
                    TinkerLog.e(TAG, "have xposed: just clean tinker");
                    ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
                    TinkerApplicationHelper.cleanPatch(applicationLike);
                    ShareTinkerInternals.setTinkerDisableWithSharedPreferences(applicationLike.getApplication());
                    return;
                }
            }
            currentThrowable = currentThrowable.getCause();
        }
    }
    private boolean handleFastCrash() {
        // Both this check and the cause-chain walk do nothing unless the application exists and
        // Tinker reports a successful load.
        if (applicationLike == null || applicationLike.getApplication() == null) {
            return false;
        }
        if (!TinkerApplicationHelper.isTinkerLoadSuccess(applicationLike)) {
            return false;
        }
        long applicationStartElapsedTime = SystemClock.elapsedRealtime() - applicationLike.getApplicationStartElapsedTime();
        if (applicationStartElapsedTime < FAST_CRASH_WINDOW_MS) {
            String currentVersion = TinkerApplicationHelper.getCurrentVersion(applicationLike);

            if (ShareTinkerInternals.isNullOrNil(currentVersion)) {
                return false;
            }
            f tinkerCrash = f.a();

            // Example: e() returning 2 gives 3, which meets the threshold and cleans the patch;
            // e() returning 1 gives 2 and falls through to the record update.
            int fastCrashCount = tinkerCrash.e() + 1;
            if (fastCrashCount >= MAX_FAST_CRASH_COUNT) {
                ShareTinkerInternals.killAllOtherProcess(applicationLike.getApplication());
                TinkerApplicationHelper.cleanPatch(applicationLike);
                TinkerLog.e(TAG, "tinker has fast crash more than %d, we just clean patch!", fastCrashCount);
                return true;
            }
            //try update
            if (!tinkerCrash.g().equals(currentVersion)) {
                // A mismatch only logs; the record is left untouched.
                TinkerLog.w("Tinker.VersionInfo", "increaseCrashTimes fail, current PatchMd5: %s, try increase md5: %s", tinkerCrash.g(), currentVersion);
            }else {
                // Passes back h(), i(), d(), c(), j() and f() unchanged, replacing only the fifth
                // argument with currentVersion and the seventh with e() plus one.
                tinkerCrash.a(
                        tinkerCrash.h(),
                        tinkerCrash.i(),
                        tinkerCrash.d(),
                        tinkerCrash.c(),
                        currentVersion,
                        tinkerCrash.j(),
                        tinkerCrash.e() + 1,
                        tinkerCrash.f()
                );
            }
            TinkerLog.e(TAG, "tinker has fast crash %d times", fastCrashCount);
        }
        return false;
    }
}
