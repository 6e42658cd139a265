/*
 * Keeps a vertical stack of MentionEditText text blocks, with image and gallery blocks between
 * them, inside a scroll view. mLastFocusEdit is the text block that setText, insertSticker and
 * block insertion act on, and each text block's focus listener keeps it current. insertBlock
 * splits that block at the cursor and adds a fresh text block right after the new block. A
 * backspace at offset 0 of a text block deletes the non-text block before it and merges the text.
 * buildEditData and getMentionIdList walk the children in screen order, and non-text blocks keep
 * their EditData in the view tag.
 */
package com.dratara.pracg.views.RichMutilLayoutEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dratara.pracg.views.MentionEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图文混排编辑器：竖直排列的若干段文字（MentionEditText）、图片和图集链接。插入图片或图集时在光标处
 * 把当前文字段一分为二；在文字段开头退格会删掉它前面的图片或图集。buildEditData() 按顺序给出各段内容。
 */
public class RichTextEditor extends ScrollView {

    /**
     * Text entries come from text blocks; Image and Gallery come from insertImage and
     * mentionGallery.
     */
    public enum DataType {Text, Image, Gallery}

    /**
     * Content of one block: only the fields that belong to its dataType are filled and the rest
     * stay null. buildEditData leaves imageUrl null, so callers fill it through setImageUrl.
     */
    public static class EditData {
        public DataType dataType;
        public String inputStr;
        public String imagePath;
        public Bitmap bitmap;
        public String imageUrl;
        public String galleryId;
        public String galleryName;

        public String getInputStr() {
            return inputStr;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * The ScrollView's only child; its child order is the document order that buildEditData
     * reports.
     */
    private final LinearLayout mAllLayout;
    /**
     * 10dp in pixels, used as the horizontal padding of every block and halved for the vertical
     * padding.
     */
    private final int mPadding;
    /**
     * Stays non-null after construction: it starts as the first block, follows focus, and
     * insertBlock points it at the block it creates.
     */
    private MentionEditText mLastFocusEdit;
    /**
     * Stored so text blocks created later get the same listener; stays null until
     * setOnMentionInputListener is called.
     */
    private MentionEditText.OnMentionInputListener mMentionListener;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 2.0 this gives 20px, so blocks get 20px on the sides and 10px above
        // and below.
        mPadding = (int) (10 * getResources().getDisplayMetrics().density);
        // Stretches the inner layout to the viewport height, so short content still fills the
        // view.
        setFillViewport(true);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This first block keeps the hint and is never removed, because removeBlockBefore returns
        // false at index 0 and only removes a block that sits after a deleted one.
        mLastFocusEdit = createEditText("写点什么吧...", "");
        mAllLayout.addView(mLastFocusEdit);
    }

    /**
     * Every text block gets the same padding and mention listener. Its focus listener keeps
     * mLastFocusEdit current, and its key listener turns a backspace at offset 0 into
     * removeBlockBefore.
     */
    private MentionEditText createEditText(String hint, CharSequence text) {
        final MentionEditText edit = new MentionEditText(getContext());
        edit.setBackground(null);
        edit.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
        edit.setHint(hint);
        edit.setText(text);
        // mMentionListener may still be null here; setOnMentionInputListener reaches existing
        // blocks later by walking the children.
        edit.setOnMentionInputListener(mMentionListener);
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) mLastFocusEdit = edit;
            }
        });
        edit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN with an empty selection at offset 0 counts. The key-up of the
                // same press, and a backspace over a selected range, fall through to normal
                // editing.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && edit.getSelectionStart() == 0 && edit.getSelectionEnd() == 0) {
                    // Returns true to consume the key when a block was deleted. Returns false at
                    // the first block, or when text comes right before, so the EditText handles
                    // the key itself.
                    return removeBlockBefore(edit);
                }
                return false;
            }
        });
        return edit;
    }

    /** 删掉文字段前面的图片或图集，并把这段文字接到再前面那段文字的末尾。 */
    private boolean removeBlockBefore(MentionEditText edit) {
        int index = mAllLayout.indexOfChild(edit);
        // With no previous child, or with a text block right before, there is nothing to delete.
        if (index < 1 || mAllLayout.getChildAt(index - 1) instanceof MentionEditText) return false;
        mAllLayout.removeViewAt(index - 1);
        // After the removal, edit sits at index - 1, so the child that came before the deleted
        // block is at index - 2. Example: in [text0, image, text1], a backspace in text1 gives
        // index 2; the image goes and text0 takes text1's content.
        View previous = index >= 2 ? mAllLayout.getChildAt(index - 2) : null;
        if (previous instanceof MentionEditText) {
            MentionEditText prevEdit = (MentionEditText) previous;
            // The old length of prevEdit is where the joined text starts; the cursor goes there.
            int cursor = prevEdit.length();
            prevEdit.getText().append(edit.getText());
            mAllLayout.removeView(edit);
            // Focusing prevEdit also makes it mLastFocusEdit through its focus listener, so that
            // field no longer points at the edit just removed.
            prevEdit.requestFocus();
            prevEdit.setSelection(cursor);
        }
        return true;
    }

    /**
     * Sets the listener on every existing text block and keeps it for blocks created later.
     */
    public void setOnMentionInputListener(MentionEditText.OnMentionInputListener listener) {
        mMentionListener = listener;
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            if (child instanceof MentionEditText) {
                ((MentionEditText) child).setOnMentionInputListener(listener);
            }
        }
    }

    /**
     * Replaces only the text of the current block, not the whole document, and puts the cursor at
     * its end.
     */
    public void setText(String text) {
        mLastFocusEdit.setText(text);
        mLastFocusEdit.setSelection(mLastFocusEdit.length());
    }

    /**
     * Focuses the current text block and then asks the input method to show the keyboard for that
     * same view.
     */
    public void showInputMethod() {
        mLastFocusEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mLastFocusEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 在光标处插入本地图片。 */
    public void insertImage(String imagePath) {
        // decodeFile returns null for a file it cannot decode, and in that case nothing is
        // inserted.
        Bitmap bitmap = decodeBitmap(imagePath);
        if (bitmap == null) return;
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        image.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
        image.setImageBitmap(bitmap);
        EditData data = new EditData();
        data.dataType = DataType.Image;
        data.imagePath = imagePath;
        data.bitmap = bitmap;
        // The downsampled bitmap is both shown and kept in EditData; buildEditData hands out this
        // same bitmap without decoding again.
        insertBlock(image, data);
    }

    /** 在光标处插入一个指向图集的链接。 */
    public void mentionGallery(String id, String name) {
        TextView gallery = new TextView(getContext());
        gallery.setPadding(mPadding, mPadding / 2, mPadding, mPadding / 2);
        gallery.setTextColor(0xff3f8fdc);
        gallery.setText("[图集] " + name);
        EditData data = new EditData();
        data.dataType = DataType.Gallery;
        data.galleryId = id;
        data.galleryName = name;
        insertBlock(gallery, data);
    }

    /** 在光标处插入贴纸 "[name]"，能找到贴纸图片时以图片显示。 */
    public void insertSticker(String name) {
        // The text token is always inserted. The image span is added only when the asset opens and
        // decodes, so without an image the token stays plain text.
        String token = "[" + name + "]";
        Editable text = mLastFocusEdit.getText();
        // getSelectionStart is -1 when the view has no selection; clamping to 0 inserts at the
        // start instead.
        int start = Math.max(mLastFocusEdit.getSelectionStart(), 0);
        text.insert(start, token);
        try {
            // Looks for sticker/mlxl/<name>.png in assets. A missing file throws IOException,
            // which the catch below swallows.
            InputStream in = getContext().getAssets().open("sticker/mlxl/" + name + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                // The square image is 1.5 line heights on each side; for example, a 40px line
                // height gives 60px.
                int size = (int) (mLastFocusEdit.getLineHeight() * 1.5f);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span, so only the
                // token's characters show as the image.
                text.setSpan(new ImageSpan(drawable), start, start + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IOException e) {
            // 没有这张贴纸图片，保留文字
        }
    }

    /** 把当前文字段在光标处拆开，中间放入 block（其数据记在 tag 上）。 */
    private void insertBlock(View block, EditData data) {
        // buildEditData reads this tag back for every non-text child.
        block.setTag(data);
        // Cleared so the head part does not show the placeholder if it becomes empty, for example
        // after inserting at offset 0.
        mLastFocusEdit.setHint(null);
        Editable text = mLastFocusEdit.getText();
        int cursor = Math.max(mLastFocusEdit.getSelectionStart(), 0);
        // Example: with "abcdef" and the cursor at 3, the current block keeps "abc" and the new
        // block gets "def". The tail must be taken before the delete below.
        CharSequence after = text.subSequence(cursor, text.length());
        text.delete(cursor, text.length());
        int index = mAllLayout.indexOfChild(mLastFocusEdit);
        // The order is current text block at index, then the new block at index + 1, then the new
        // text block at index + 2.
        mAllLayout.addView(block, index + 1);
        MentionEditText next = createEditText("", after);
        mAllLayout.addView(next, index + 2);
        next.requestFocus();
        // The cursor goes to the start of the tail, so typing continues where it was; the next
        // insertion then targets this block.
        next.setSelection(0);
        mLastFocusEdit = next;
    }

    /** 各段内容（跳过空的文字段），顺序与编辑器中一致；每次都是新的对象。 */
    public List<EditData> buildEditData() {
        // Makes new EditData objects each time, so callers can set imageUrl without changing the
        // tags. The Bitmap inside is the same object the ImageView shows.
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof MentionEditText) {
                String str = ((MentionEditText) child).getText().toString();
                // Empty text blocks are skipped, such as the empty head left when a block is
                // inserted at offset 0.
                if (str.length() == 0) continue;
                data.dataType = DataType.Text;
                data.inputStr = str;
            } else {
                // Every non-text child came from insertBlock, which always set this tag.
                EditData block = (EditData) child.getTag();
                data.dataType = block.dataType;
                data.imagePath = block.imagePath;
                data.bitmap = block.bitmap;
                data.galleryId = block.galleryId;
                data.galleryName = block.galleryName;
            }
            list.add(data);
        }
        return list;
    }

    /** 所有文字段中仍然完整的 @提及：用户名 → 用户 id。 */
    public HashMap<String, String> getMentionIdList() {
        // putAll replaces existing keys, so if a user name appears in several blocks, the id from
        // the later block wins.
        HashMap<String, String> mentions = new HashMap<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            if (child instanceof MentionEditText) {
                mentions.putAll(((MentionEditText) child).getMentions());
            }
        }
        return mentions;
    }

    /**
     * A first pass with inJustDecodeBounds reads only the size. A second pass decodes with a
     * power-of-two sample size.
     */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longer side divided by it is at most 1280. Example:
        // 4000x3000 fails at 1 (4000) and at 2 (2000) and passes at 4 (1000), giving about
        // 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
