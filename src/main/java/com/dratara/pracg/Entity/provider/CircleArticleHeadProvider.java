/*
 * Shows the header item of a circle article list in a multitype RecyclerView adapter.
 * onCreateViewHolder inflates the header layout, resizes the article WebView and builds a VH,
 * which fills its fields through ButterKnife. onBindViewHolder then writes the entity's text into
 * those fields, loads two images with Glide and passes the HTML content to WebViewUtil together
 * with the app-wide no-picture flag. The Context given to the constructor is used for both Glide
 * loads and the WebView setup.
 */
package com.dratara.pracg.Entity.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dratara.pracg.Entity.CircleArticleHeadEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.base.App;
import com.dratara.pracg.utils.WebViewUtil;
import com.dratara.pracg.views.FlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Supplies the header row of a circle article list: circle, title, author, time and the article
 * web view are filled on bind; like and collect keep what the layout defines.
 */
public class CircleArticleHeadProvider extends ItemViewProvider<CircleArticleHeadEntity,CircleArticleHeadProvider.VH> {
    /**
     * Held for as long as the provider exists, and used for every bind.
     */
    private Context mContext;

    public CircleArticleHeadProvider(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected CircleArticleHeadProvider.VH onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView adds the item view itself; the parent is
        // still passed so the layout's own params are resolved.
        View root = layoutInflater.inflate(R.layout.circle_article_list_header, viewGroup, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with WRAP_CONTENT height lets the WebView grow to the height of its
        // content. This runs once per holder, so recycled holders keep the setting.
        root.findViewById(R.id.wv_article).setLayoutParams(params);
        return new CircleArticleHeadProvider.VH(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull CircleArticleHeadProvider.VH vh, @NonNull CircleArticleHeadEntity item) {
        vh.mTvCircleName.setText(item.getGname());
        Glide.with(mContext).load(item.getGlogo()).placeholder(R.drawable.placeholder_circle).into(vh.mIvCircleLogo);
        vh.mTvArticleTitle.setText(item.getTitle());
        // dontAnimate makes Glide put the avatar straight into the CircleImageView with no
        // transition; the logo above loads with Glide's default behaviour.
        Glide.with(mContext).load(item.getIcon()).placeholder(R.drawable.placeholder_avatar).dontAnimate().into(vh.mIvAvatar);
        vh.mTvAuthor.setText(item.getUsername());
        vh.mTvTime.setText(item.getDateString());
        // The content is reloaded on every bind. The finish callback is empty, so nothing happens
        // when the page finishes, and mTvYear and mMFlowLayout are not set here.
        WebViewUtil.getInstance().setWebView(vh.mWvArticle, item.getContent(), mContext, App.isNoPicMode(), new WebViewUtil.OnPageFinished(){
            @Override
            public void loadFinished() {

            }
        });

    }

    /**
     * Inner class, so each holder keeps a reference to its provider. Its fields are
     * package-private so the binding class can assign them directly.
     */
    public class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_circle_logo)
        ImageView mIvCircleLogo;
        @BindView(R.id.tv_circle_name)
        TextView mTvCircleName;
        @BindView(R.id.m_ll_circle)
        LinearLayout mMLlCircle;
        @BindView(R.id.tv_article_title)
        TextView mTvArticleTitle;
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_author)
        TextView mTvAuthor;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_year)
        TextView mTvYear;
        @BindView(R.id.wv_article)
        WebView mWvArticle;
        @BindView(R.id.iv_like)
        ImageView mIvLike;
        @BindView(R.id.tv_like)
        TextView mTvLike;
        @BindView(R.id.ll_admire)
        LinearLayout mLlAdmire;
        @BindView(R.id.iv_collect)
        ImageView mIvCollect;
        @BindView(R.id.tv_collect)
        TextView mTvCollect;
        @BindView(R.id.ll_collect)
        LinearLayout mLlCollect;
        @BindView(R.id.m_flow_layout)
        FlowLayout mMFlowLayout;


        public VH(View itemView) {
            super(itemView);
            // Resolves every @BindView field by id when the holder is created, so a layout missing
            // any of these ids fails at this point.
            ButterKnife.bind(this, itemView);

        }
    }


}
