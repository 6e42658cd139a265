/*
 * Checks DataManager's cache total and clearing against the app's internal and external cache
 * directories. Each test starts from emptied caches, writes zero-filled files of exact sizes, and
 * compares the formatted size string after each write.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dratara.pracg.utils.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The cache size SettingsActivity shows, and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerRulesTest {

    private Context context;

    @Before
    public void emptyCaches() {
        context = RuntimeEnvironment.getApplication();
        // Clearing first makes every test start from 0B, whatever an earlier test left behind.
        DataManager.clearAllCache(context);
    }

    private static void write(File file, int bytes) throws IOException {
        // Creates nested folders such as deep/er, so the size has to be summed through subfolders.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void sizeCountsBothCachesInNestedFoldersWithUnits() throws IOException {
        assertEquals("0B", DataManager.getTotalCacheSize(context));

        write(new File(context.getCacheDir(), "a.bin"), 1023);
        assertEquals("1023B", DataManager.getTotalCacheSize(context));

        write(new File(context.getExternalCacheDir(), "deep/er/b.bin"), 1);
        // 1023 + 1 = 1024 bytes, the first total shown in KB, with two decimals.
        assertEquals("1.00KB", DataManager.getTotalCacheSize(context));

        // Brings the total to 1234567 bytes; 1234567 / 1048576 ≈ 1.177, shown as 1.18MB.
        write(new File(context.getCacheDir(), "pics/c.bin"), 1234567 - 1024);
        assertEquals("1.18MB", DataManager.getTotalCacheSize(context));
    }

    @Test
    public void clearingEmptiesBothCaches() throws IOException {
        write(new File(context.getCacheDir(), "x/y/a.bin"), 2048);
        write(new File(context.getExternalCacheDir(), "b.bin"), 10);

        DataManager.clearAllCache(context);

        assertEquals("0B", DataManager.getTotalCacheSize(context));
        assertEquals(0, context.getCacheDir().list().length);
        assertEquals(0, context.getExternalCacheDir().list().length);
    }
}
