/*
 * Supplies the pages of a ViewPager comic reader, taking the page count and page data from the
 * shared ComicReadManager singleton. instantiateItem builds a TagImageView for each page and
 * requests a size-capped image. Depending on the manager's current tag author, it then loads tag
 * annotations from the CircleAlbumPicInsert class in the background and attaches them to the view.
 * Each page view carries its position as its tag, which getItemPosition uses to decide which pages
 * to rebuild after notifyDataSetChanged. Taps go to the listener with the page position.
 */
package com.dratara.pracg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.activity.gallery.OnItemCLickListener;
import com.dratara.pracg.utils.ComicReadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.views.TagImageView;

public class ComicReadPagerAdapter extends PagerAdapter {
    private ComicReadManager mReadManager;
    private Context mContext;
    /**
     * Overwritten on each instantiateItem, so it holds only the last page's query suffix.
     */
    private String suffix = "";
    private OnItemCLickListener mOnItemCLickListener;
    /**
     * Kept so getItemPosition can read the current page.
     */
    ViewPager viewPager;

    public ComicReadPagerAdapter(Context context, ViewPager viewPager,OnItemCLickListener listener) {
        super();
        mContext = context;
        mOnItemCLickListener=listener;
        this.viewPager=viewPager;
        mReadManager=ComicReadManager.getInstance();
    }

    @Override
    public int getCount() {
        return mReadManager.getDataCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a page matches only
        // its own view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The tag is the Integer position set in instantiateItem; the unboxing casts below rely on
        // that.
        View view=(View)object;
        int current=viewPager.getCurrentItem();
        // POSITION_NONE for the current page and its two neighbours makes the pager destroy and
        // recreate exactly those, so they reload with the current tag author; pages further away
        // stay. Example: with current page 5, views tagged 4, 5 and 6 are rebuilt.
        if(current==(int)(view.getTag())||current+1==(int)(view.getTag())||current-1==(int)(view.getTag())){
            return POSITION_NONE;
        }else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ComicAlbumEntity entity =mReadManager.getData(position);
        final TagImageView picView = new TagImageView(mContext);
        picView.setImageviewSizeInViewPager(entity.getWidth(), entity.getHeight());
        // The longer side is capped at 1000 px and the other side is scaled by the same factor.
        // Example: 2000 by 1500 gives s = 2.0 and a request of 1000 by 750, while 800 by 3000
        // gives s = 3.0 and 266 by 1000 after truncation. Equal sides take the height branch.
        int imgwidth = entity.getWidth();
        int imgheight = entity.getHeight();
        if (imgwidth > imgheight) {
            if (imgwidth > 1000) {
                float s = (float) entity.getWidth() / (float) 1000;
                imgwidth = 1000;
                imgheight = (int) ((float) entity.getHeight() / s);
            }
        } else {
            if (imgheight > 1000) {
                float s = (float) entity.getHeight() / (float) 1000;
                imgheight = 1000;
                imgwidth = (int) ((float) entity.getWidth() / s);
            }
        }

        // Appends the capped width and height, quality 80 and jpg format as a query on the image
        // URL.
        suffix = "?imageView/1/w/" + imgwidth + "/h/" + imgheight + "/q/" + 80 + "/format/jpg";

        picView.setImageUrl(entity.getImgurl() + suffix);
        picView.setTag(position);
        // "all" loads every tag stored for this picture and an empty author shows no tags. Any
        // other value is used as a _User object id, and that user's tags on this picture are
        // fetched, at most 200.
        if(mReadManager.getCurTagAuthor().equals("all")){
            AVQuery<AVObject> query1 = new AVQuery<>("CircleAlbumPicInsert");
            query1.whereEqualTo("album_pic", AVObject.createWithoutData("CircleAlbumPic", entity.getId()));
            query1.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // On a failed query no tag list is set on the view.
                    if (e == null) {
                        List<TagGroupModel> tags = new ArrayList<TagGroupModel>();
                        for (AVObject avObject : list) {
                            TagGroupModel t = new TagGroupModel();
                            // Each stored tag row maps onto one TagGroupModel: position as
                            // fractions of the image, text, direction, text style and padding. The
                            // column names are read exactly as stored, "precent_x" included.
                            t.setPercentX((float) avObject.getDouble("precent_x"));
                            t.setPercentY((float) avObject.getDouble("precent_y"));
                            t.setMessage(avObject.getString("content"));
                            t.setDirection(avObject.getInt("dir"));
                            t.setTextSize(avObject.getDouble("textSize"));
                            t.setUnderLine(avObject.getBoolean("underline"));
                            t.setBold(avObject.getBoolean("bold"));
                            t.setItalic(avObject.getBoolean("italic"));
                            t.setPadding_l((float) avObject.getDouble("padding_left"));
                            t.setPadding_r((float) avObject.getDouble("padding_right"));
                            t.setPadding_t((float) avObject.getDouble("padding_top"));
                            t.setPadding_b((float) avObject.getDouble("padding_bottom"));
                            tags.add(t);
                        }
                        picView.setTagList(tags);
                    }
                }
            });
        }else if(TextUtils.isEmpty(mReadManager.getCurTagAuthor())){
            picView.setTagList(new ArrayList<TagGroupModel>());
        }else {
            AVQuery<AVObject> query3 = new AVQuery<>("CircleAlbumPicInsert");
            query3.whereEqualTo("author", AVObject.createWithoutData("_User", mReadManager.getCurTagAuthor()));
            AVQuery<AVObject> query1 = new AVQuery<>("CircleAlbumPicInsert");
            query1.whereEqualTo("album_pic", AVObject.createWithoutData("CircleAlbumPic", entity.getId()));
            // Both conditions must hold: the tag's author matches and the tag belongs to this
            // picture.
            AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query3, query1));
            query.limit(200);
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        List<TagGroupModel> tags = new ArrayList<TagGroupModel>();
                        for (AVObject avObject : list) {
                            TagGroupModel t = new TagGroupModel();
                            t.setPercentX((float) avObject.getDouble("precent_x"));
                            t.setPercentY((float) avObject.getDouble("precent_y"));
                            t.setMessage(avObject.getString("content"));
                            t.setDirection(avObject.getInt("dir"));
                            t.setTextSize(avObject.getDouble("textSize"));
                            t.setUnderLine(avObject.getBoolean("underline"));
                            t.setBold(avObject.getBoolean("bold"));
                            t.setItalic(avObject.getBoolean("italic"));
                            t.setPadding_l((float) avObject.getDouble("padding_left"));
                            t.setPadding_r((float) avObject.getDouble("padding_right"));
                            t.setPadding_t((float) avObject.getDouble("padding_top"));
                            t.setPadding_b((float) avObject.getDouble("padding_bottom"));
                            tags.add(t);
                        }
                        picView.setTagList(tags);
                    }

                }
            });
        }

        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when the page was created.
                mOnItemCLickListener.onClick(position);
            }
        });
        // The view fills the pager and is returned as the page key that isViewFromObject checks.
        container.addView(picView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return picView;
    }
}
