/*
 * Shows an image with tag labels laid over it and keeps a list of tag models and a list of their
 * views, which are added, replaced and removed together so that the same index finds both. The
 * image and the tag overlay are sized to the screen with one of the two sizing methods, which also
 * sets imageWidth. Tag positions are percentages, and text size and padding are fractions that are
 * multiplied by imageWidth when a view is built or refreshed. Clicks, long presses and drags on a
 * tag go to an OnTagClickListener with the tag's model; a drag also writes the new percentages
 * into that model.
 */
package dornevo.tagview.views;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import dornevo.tagview.DIRECTION;
import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.R;
import dornevo.tagview.utils.T;
import dornevo.tagview.utils.TagImageLoader;

public class TagImageView extends FrameLayout {

    /**
     * Same order as mTagGroupViewList; removeTagGroup relies on this to find the model of a view.
     */
    private ArrayList<TagGroupModel> mTagGroupModelList = new ArrayList<>();
    private List<TagViewGroup> mTagGroupViewList = new ArrayList<>();
    private ImageView mImageView;
    private FrameLayout mContentLayout;
    private boolean mIsEditMode = false;
    private int displayWidth;
    private int displayHeight;
    /**
     * Set by the sizing methods; until then it is 0, so tag views built before sizing get zero
     * text size and padding.
     */
    private int imageWidth;
    private int imageHeight;

    public TagImageView(Context context) {
        this(context, null);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.layout_tag_imageview, this, true);
        mImageView = (ImageView) rootView.findViewById(R.id.imageview);
        mContentLayout = (FrameLayout) rootView.findViewById(R.id.tagsGroup);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageviewSizeInRecyclerView(int width, int height) {
        // Scale that fits the width to the screen, rounded down to four decimals; width 0 makes
        // the BigDecimal division throw ArithmeticException.
        float sizeRate = new BigDecimal(displayWidth).divide(new BigDecimal(width), 4, RoundingMode.DOWN).floatValue();
        // For 720 × 960 on a 1080 px screen the scale is 1.5, giving 1080 × 1440.
        int w = (int) (width * sizeRate);
        int h = (int) (height * sizeRate);
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mImageView.setLayoutParams(layoutParams);
        // The overlay gets the image's exact size so that tag percentages map onto the image.
        layoutParams = mContentLayout.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mContentLayout.setLayoutParams(layoutParams);
        imageWidth = w;
        imageHeight = h;
    }

    public void setImageviewSizeInViewPager(int width, int height) {
        float sizeRate;
        // Images taller than the screen's aspect ratio are fitted by height, others by width
        if (((double) height / width) > ((double) displayHeight / displayWidth)) {
            // Example: on a 1080 × 1920 screen, a 1000 × 3000 image has ratio 3.0 > 1.78, so the
            // scale is 1920 / 3000 = 0.64 and the size is 640 × 1920.
            sizeRate = new BigDecimal(displayHeight).divide(new BigDecimal(height), 4, RoundingMode.DOWN).floatValue();
        } else
            sizeRate = new BigDecimal(displayWidth).divide(new BigDecimal(width), 4, RoundingMode.DOWN).floatValue();
        int w = (int) (width * sizeRate);
        int h = (int) (height * sizeRate);
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mImageView.setLayoutParams(layoutParams);
        layoutParams = mContentLayout.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mContentLayout.setLayoutParams(layoutParams);
        imageWidth = w;
        imageHeight = h;
    }

    /**
     * Replaces all tags; the new views get no click listener, so they report no taps or drags.
     */
    public void setTagList(List<TagGroupModel> tagGroupList) {
        mTagGroupModelList.clear();
        mContentLayout.removeAllViews();
        mTagGroupViewList.clear();
        mTagGroupModelList.addAll(tagGroupList);
        TagViewGroup tagViewGroup;
        for (TagGroupModel model : mTagGroupModelList) {
            tagViewGroup = getTagViewGroup(model);
            tagViewGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mContentLayout.addView(tagViewGroup);
            mTagGroupViewList.add(tagViewGroup);
        }
    }

    /**
     * Adds to the existing tags and forwards only circle taps; tag taps, long presses and drags
     * are ignored.
     */
    public void addTagListFromServer(List<TagGroupModel> tagGroupList, final OnTagClickListener listener) {
        mTagGroupModelList.addAll(tagGroupList);
        TagViewGroup tagViewGroup;
        for (final TagGroupModel model : tagGroupList) {
            tagViewGroup = getTagViewGroup(model);
            tagViewGroup.setOnTagGroupClickListener(new TagViewGroup.OnTagGroupClickListener() {
                @Override
                public void onCircleClick(TagViewGroup tagGroup) {
                    listener.onCircleClick(tagGroup, model, model.isFromServer());
                }

                @Override
                public void onTagClick(TagViewGroup tagGroup, ITagView tag, int tagIndex) {

                }

                @Override
                public void onLongPress(TagViewGroup tagGroup) {

                }

                @Override
                public void onScroll(TagViewGroup tagGroup, float percentX, float percentY) {

                }
            });
            tagViewGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mContentLayout.addView(tagViewGroup);
            mTagGroupViewList.add(tagViewGroup);
        }
    }

    /**
     * Builds a view from the model using the current imageWidth and mIsEditMode, so both must be
     * set before tags are added.
     */
    public TagViewGroup getTagViewGroup(TagGroupModel model) {
        TagViewGroup tagViewGroup = new TagViewGroup(getContext());
        tagViewGroup.setEditMode(mIsEditMode);
        tagViewGroup.setFromServer(model.isFromServer());
        tagViewGroup.addTag(makeTagTextView(model));
        tagViewGroup.setTextStyle(model.isBold(), model.isItalic(), model.isUnderLine());
        // Each padding fraction is multiplied by the image width and truncated to whole pixels.
        tagViewGroup.setPadding((int) (model.getPadding_l() * imageWidth), (int) (model.getPadding_r() * imageWidth), (int) (model.getPadding_t() * imageWidth), (int) (model.getPadding_b() * imageWidth));
        tagViewGroup.setPercent(model.getPercentX(), model.getPercentY());
        return tagViewGroup;
    }

    public void hideAllTag() {
        for (TagViewGroup tagViewGroup : mTagGroupViewList) {
            tagViewGroup.setVisibility(INVISIBLE);
        }
    }

    public void showAllTag() {
        for (TagViewGroup tagViewGroup : mTagGroupViewList) {
            tagViewGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * Redraws one tag from its model, for example after an edit dialog has changed that model in
     * place; index must be valid for both lists.
     */
    public void invalidateTag(int index) {
        TagViewGroup tagViewGroup = mTagGroupViewList.get(index);
        TagGroupModel model = mTagGroupModelList.get(index);
        String newmsg = mTagGroupModelList.get(index).getMessage();
        T.l(newmsg);
        tagViewGroup.setTagText(newmsg);
        // The stored fraction times the image width gives the pixel size, which setTagTextSize
        // receives.
        tagViewGroup.setTagTextSize((float) mTagGroupModelList.get(index).getTextSize() * imageWidth);
        tagViewGroup.setTextStyle(model.isBold(), model.isItalic(), model.isUnderLine());
        tagViewGroup.setPadding((int) (mTagGroupModelList.get(index).getPadding_l() * imageWidth), (int) (mTagGroupModelList.get(index).getPadding_r() * imageWidth), (int) (mTagGroupModelList.get(index).getPadding_t() * imageWidth), (int) (mTagGroupModelList.get(index).getPadding_b() * imageWidth));
        // Text, size and padding changes can alter the view's size, so layout is requested as well
        // as a redraw.
        tagViewGroup.requestLayout();
        tagViewGroup.invalidate();
    }

    public void addTagGroup(final TagGroupModel model, final OnTagClickListener listener) {
        mTagGroupModelList.add(model);
        TagViewGroup tagViewGroup = getTagViewGroup(model);
        tagViewGroup.setOnTagGroupClickListener(new TagViewGroup.OnTagGroupClickListener() {
            @Override
            public void onCircleClick(TagViewGroup tagGroup) {
                listener.onCircleClick(tagGroup, model, model.isFromServer());
            }

            @Override
            public void onTagClick(TagViewGroup tagGroup, ITagView tag, int tagIndex) {
                // Sends the group's current position in the list, not the tag index passed to this
                // callback.
                listener.onTagClick(tagGroup, model, tag, getTagGroupIndex(tagGroup), model.isFromServer());
            }

            @Override
            public void onLongPress(TagViewGroup tagGroup) {
                listener.onLongPress(tagGroup, model, model.isFromServer());
            }

            @Override
            public void onScroll(TagViewGroup tagGroup, float percentX, float percentY) {
                // The listener is called before the model is updated, so during the call the model
                // still holds the old position.
                listener.onScroll(tagGroup, model, percentX, percentY, model.isFromServer());
                model.setPercentX(percentX);
                model.setPercentY(percentY);
            }
        });
        tagViewGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContentLayout.addView(tagViewGroup);
        mTagGroupViewList.add(tagViewGroup);
    }

    public int getTagGroupIndex(TagViewGroup tagGroup) {
        // Returns -1 when the view was not added through this class.
        return mTagGroupViewList.indexOf(tagGroup);
    }

    /**
     * Builds a VerTextView for vertical tags and a TagTextView for any other direction, sized in
     * pixels from the image width.
     */
    public ITagView makeTagTextView(TagGroupModel tag) {
        ITagView textView;
        if (tag.getDirection() == DIRECTION.VERTICAL.getValue()) {
            textView = new VerTextView(getContext(), tag.textSize * imageWidth);   //tag.texsize是百分比因此会有误差  会有四舍五入导致的误差存在
            textView.setDirection(DIRECTION.valueOf(tag.getDirection()));
            textView.setTagText(tag.getMessage());
        } else {
            textView = new TagTextView(getContext(), tag.textSize * imageWidth);   //tag.texsize是百分比因此会有误差  会有四舍五入导致的误差存在
            textView.setDirection(DIRECTION.valueOf(tag.getDirection()));
            textView.setTagText(tag.getMessage());
        }
        return textView;
    }

    public ArrayList<TagGroupModel> getTagGroupModelList() {
        // The list itself, not a copy; changes made through it bypass the view list.
        return mTagGroupModelList;
    }

    public void setEditMode(boolean isEditMode) {
        // Only tag views built after this call use the new mode.
        this.mIsEditMode = isEditMode;
    }

    public void setImageUrl(String bitmapUrl) {
        TagImageLoader.getInstance().load(bitmapUrl, mImageView);
    }

    public void setImagePath(String path) {
        TagImageLoader.getInstance().loadWithPath(path, mImageView);
    }

    public void removeAllTagGroup() {
        mContentLayout.removeAllViews();
        mTagGroupModelList.clear();
        mTagGroupViewList.clear();
    }

    public void setImageDrawable(@DrawableRes int drawableId) {
        TagImageLoader.getInstance().load(drawableId, mImageView);
    }

    /**
     * The index is looked up while the view is still in mTagGroupViewList; removing it from that
     * list first would give -1 and removing index -1 would throw.
     */
    public void removeTagGroup(TagViewGroup mTagGroupView) {
        mContentLayout.removeView(mTagGroupView);
        mTagGroupModelList.remove(getTagGroupIndex(mTagGroupView));
        mTagGroupViewList.remove(mTagGroupView);
    }

    public interface OnTagClickListener {
        void onCircleClick(TagViewGroup tagGroup, TagGroupModel tag, boolean isFromServer);

        void onLongPress(TagViewGroup tagGroup, TagGroupModel tag, boolean isFromServer);

        void onTagClick(TagViewGroup tagGroup, TagGroupModel tag, ITagView tagText, int tagIndex, boolean isFromServer);

        void onScroll(TagViewGroup tagGroup, TagGroupModel tag, float percentX, float percentY, boolean isFromServer);
    }
}
