/*
 * Renders one wiki topic card in a multi-type list. The entity's WikiPosition picks the frame: the
 * header is shown only at Head, the all-comments link only for positions other than Normal and
 * Head, and neither for Normal. Separately, an empty entity shows the no-data text in place of the
 * content block. Otherwise the title, tag-stripped content, author name, formatted update time,
 * topic image and author icon are filled in, with both images fetched by Picasso and cropped to
 * pixel sizes computed once in the constructor.
 */
package com.dratara.pracg.Entity.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.m.WikiPosition;
import com.dratara.pracg.mvp.m.WikiTopicEntity;
import com.dratara.pracg.utils.DpUtils;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class WikiTopicProvider extends ItemViewProvider<WikiTopicEntity, WikiTopicProvider.Viewholder> {
    /**
     * Used only to obtain the Picasso instance for the two image loads.
     */
    private Context mContext;
    // 话题图片每边的大小，在构造方法里赋值
    private int size;

    // 圆圈里图标的大小，在构造方法里赋值
    private int iconsize;
    /**
     * Converts the 110 dp and 35 dp sizes to pixels once per provider, using the given context, so
     * binding does not repeat the conversion.
     */
    public WikiTopicProvider(Context context){
        mContext = context;
        size = DpUtils.Dp2Px(context,110);
        iconsize = DpUtils.Dp2Px(context,35);
    }

    @NonNull
    @Override
    protected Viewholder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new Viewholder(inflater.inflate(R.layout.wiki_topic_item, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Viewholder holder, @NonNull WikiTopicEntity wikiTopicEntity) {

        // Every branch sets both views, since a recycled holder may carry visibility from an
        // earlier position. For example, a Head item shows the header and hides the link, while
        // any value other than Normal or Head shows the link instead.
        if (wikiTopicEntity.getWikiPosition() == WikiPosition.Normal) {
            holder.mLlHeader.setVisibility(View.GONE);
            holder.mTvAllcomment.setVisibility(View.GONE);
        } else if (wikiTopicEntity.getWikiPosition() == WikiPosition.Head) {
            holder.mLlHeader.setVisibility(View.VISIBLE);
            holder.mTvAllcomment.setVisibility(View.GONE);
        } else {
            holder.mLlHeader.setVisibility(View.GONE);
            holder.mTvAllcomment.setVisibility(View.VISIBLE);
        }

        // An empty topic only swaps visibility; the text and image views inside ll_content keep
        // whatever a previous bind left in them.
        if(wikiTopicEntity.isEmpty()){
            holder.tv_nodata.setVisibility(View.VISIBLE);
            holder.ll_content.setVisibility(View.GONE);
        }else {
            holder.tv_nodata.setVisibility(View.GONE);
            holder.ll_content.setVisibility(View.VISIBLE);
            holder.mTvTitle.setText(wikiTopicEntity.getTitle());
            // Content is shown with its HTML tags removed by HtmlUtils rather than rendered.
            holder.tv_content.setText(HtmlUtils.htmlRemoveTag(wikiTopicEntity.getContent()));
            holder.mTvUserCircle.setText(wikiTopicEntity.getUsername());
            holder.mTvTimeCircle.setText(TimeFormat.format(wikiTopicEntity.getUpdatedAt()));
            // Picasso accepts centerCrop only after resize. The image is scaled to fill the
            // size-by-size square and the overflow is trimmed.
            Picasso.with(mContext).load(wikiTopicEntity.getImage()).resize(size, size).centerCrop().into(holder.mIvTopicAlbum);

            // Same crop for the author icon, at the smaller iconsize square.
            Picasso.with(mContext).load(wikiTopicEntity.getIcon()).resize(iconsize, iconsize).centerCrop().into(holder.mIvUserCircle);
        }


    }

    /**
     * Holder for one topic card, with package-private fields so the binding class in this package
     * can assign them.
     */
    public static class Viewholder extends RecyclerView.ViewHolder{
        @BindView(R.id.tv_title)
        TextView mTvTitle;
        @BindView(R.id.tv_write)
        TextView mTvWrite;
        @BindView(R.id.ll_header)
        LinearLayout mLlHeader;
        @BindView(R.id.iv_topic_album)
        ImageView mIvTopicAlbum;
        @BindView(R.id.iv_user_circle)
        CircleImageView mIvUserCircle;
        @BindView(R.id.tv_user_circle)
        TextView mTvUserCircle;
        @BindView(R.id.tv_time_circle)
        TextView mTvTimeCircle;
        @BindView(R.id.iv_comment_circle)
        ImageView mIvCommentCircle;
        @BindView(R.id.iv_like_circle)
        ImageView mIvLikeCircle;
        @BindView(R.id.iv_collect_circle)
        ImageView mIvCollectCircle;
        @BindView(R.id.iv_share_circle)
        ImageView mIvShareCircle;
        @BindView(R.id.tv_allcomment)
        TextView mTvAllcomment;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_nodata)
        TextView tv_nodata;
        @BindView(R.id.ll_content)
        LinearLayout ll_content;
        public Viewholder(View itemView) {
            super(itemView);
            // Fills every @BindView field from itemView. A layout lacking any bound id fails here,
            // when the holder is created.
            ButterKnife.bind(this,itemView);
        }
    }
}
