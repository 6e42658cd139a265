/*
 * Feeds PicSelectModel.getAllPicFolder a content provider registered under the "media" authority,
 * whose rows are whatever paths the test sets, and checks the folders it builds. The expected
 * result puts an all-pictures folder first, holding every path in query order. One folder per
 * parent directory follows, named by its last path segment and ordered by first appearance, each
 * with its first picture as cover. An empty or null cursor must give an empty list rather than an
 * empty all-pictures folder.
 */
package com.dratara.pracg.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.Entity.PicfolderInfo;
import com.dornevo.picselector.mvp.model.PicSelectModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** picselector's model: MediaStore pictures grouped into "所有图片" and one folder per directory. */
@RunWith(RobolectricTestRunner.class)
public class PicSelectModelRulesTest {

    /** Stands in for MediaStore: answers every query with {@link #paths} in column "_data". */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric builds reads what folders() set; null makes
         * query return null.
         */
        static String[] paths;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Lets a test check how the model handles a null cursor.
            if (paths == null) return null;
            // Only the data column is offered, whatever projection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private List<PicfolderInfo> folders(String... paths) {
        Pictures.paths = paths;
        // Registers after paths are set and on every call, so one test can call folders twice with
        // different rows.
        Robolectric.setupContentProvider(Pictures.class, "media");
        return new PicSelectModel().getAllPicFolder(RuntimeEnvironment.getApplication());
    }

    private static List<String> paths(PicfolderInfo folder) {
        List<String> out = new ArrayList<>();
        for (PicInfo p : folder.getPhotoList()) out.add(p.getPhotoPath());
        return out;
    }

    @Test
    public void groupsPicturesByDirectoryAfterTheAllFolder() {
        List<PicfolderInfo> folders = folders("/sdcard/DCIM/Camera/c.jpg", "/sdcard/Pictures/b.png",
                "/sdcard/DCIM/Camera/a.jpg");

        // Three folders: all pictures, then Camera (c and a), then Pictures (b); Camera comes
        // first because c.jpg is the first row.
        assertEquals(3, folders.size());
        assertEquals("所有图片", folders.get(0).getFolderName());
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/Pictures/b.png",
                "/sdcard/DCIM/Camera/a.jpg"), paths(folders.get(0)));
        assertEquals("/sdcard/DCIM/Camera/c.jpg", folders.get(0).getCoverPhoto().getPhotoPath());

        assertEquals("Camera", folders.get(1).getFolderName());
        assertEquals(java.util.Arrays.asList("/sdcard/DCIM/Camera/c.jpg", "/sdcard/DCIM/Camera/a.jpg"),
                paths(folders.get(1)));
        assertEquals("/sdcard/DCIM/Camera/c.jpg", folders.get(1).getCoverPhoto().getPhotoPath());

        assertEquals("Pictures", folders.get(2).getFolderName());
        assertEquals(java.util.Collections.singletonList("/sdcard/Pictures/b.png"), paths(folders.get(2)));
    }

    @Test
    public void noPictureGivesNoFolder() {
        assertTrue("empty cursor", folders().isEmpty());
        // The cast passes null as the array itself, not as one null path.
        assertTrue("null cursor", folders((String[]) null).isEmpty());
    }
}
