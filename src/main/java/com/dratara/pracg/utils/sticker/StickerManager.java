/*
 * Lazily created singleton that indexes sticker images bundled under the sticker asset folder. On
 * the first getInstance() the constructor lists each subfolder, keeps its .png file names in
 * sorted order and records a StickerCategory for every folder that has at least one.
 * getCategories() then serves that fixed index. getStickerBitmap() decodes one file on demand by
 * rebuilding its asset path from category, name and the .png extension.
 */
package com.dratara.pracg.utils.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dratara.pracg.base.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.List;

/**
 * 贴图：assets/sticker 下每个目录是一组，目录里的 png 是该组的贴图，按名字排序
 */
public class StickerManager {

    private static final String ROOT = "sticker";
    private static StickerManager instance;

    private final AssetManager mAssets;
    private final List<StickerCategory> mCategories = new ArrayList<>();

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager(App.getApp().getAssets());
        }
        return instance;
    }

    private StickerManager(AssetManager assets) {
        mAssets = assets;
        for (String category : list(ROOT)) {
            List<String> stickers = new ArrayList<>();
            // Each category folder is listed in turn and entries that are not png files are
            // skipped.
            for (String file : list(ROOT + "/" + category)) {
                if (file.endsWith(".png")) {
                    stickers.add(file);
                }
            }
            // Folders without any png file are left out of the index.
            if (!stickers.isEmpty()) {
                mCategories.add(new StickerCategory(category, stickers));
            }
        }
    }

    /**
     * Returns the sorted, distinct direct child names of an asset path, or an empty list when
     * listing fails or yields null.
     */
    private List<String> list(String path) {
        try {
            String[] names = mAssets.list(path);
            if (names == null) {
                return new ArrayList<>();
            }
            // 有的资源实现会列出整条子路径（"mlxl/smile.png"），这里只取直接子项的名字
            TreeSet<String> children = new TreeSet<>();
            for (String name : names) {
                children.add(name.split("/")[0]);
            }
            // The TreeSet drops duplicates produced by several sub-paths and sorts the names,
            // which fixes both category and sticker order.
            return new ArrayList<>(children);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    public List<StickerCategory> getCategories() {
        return mCategories;
    }

    /**
     * @param stickerName 不带扩展名，如 "smile"
     * @return 没有该贴图时为null
     */
    public Bitmap getStickerBitmap(String categoryName, String stickerName) {
        InputStream in = null;
        try {
            in = mAssets.open(ROOT + "/" + categoryName + "/" + stickerName + ".png");
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on every path; a failure to close is ignored because the result
            // is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
