/*
 * Subclasses jp.wasabeef.richeditor.RichEditor and passes both constructor forms straight to it,
 * adding no behaviour of its own.
 */
package com.dratara.pracg.views.RichEditor;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发表话题页的富文本编辑器，即 richeditor-android 的 RichEditor（WebView 编辑 HTML）。
 */
public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
