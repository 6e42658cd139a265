/*
 * Holder pairing a sticker group's folder name with its image file names as built by
 * StickerManager; the list is returned as given, not copied.
 */
package com.dratara.pracg.utils.sticker;

import java.util.List;

/**
 * 一组贴图：assets/sticker/<name>/ 下的图片
 */
public class StickerCategory {
    private final String name;
    private final List<String> stickers; //图片文件名，如 "smile.png"

    public StickerCategory(String name, List<String> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    public List<String> getStickers() {
        return stickers;
    }
}
