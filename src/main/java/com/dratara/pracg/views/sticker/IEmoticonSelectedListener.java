/*
 * Callbacks for a chosen emoji by key, or a sticker by category and name.
 */
package com.dratara.pracg.views.sticker;

public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
