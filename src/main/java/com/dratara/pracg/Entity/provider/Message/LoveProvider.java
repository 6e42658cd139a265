/*
 * Shows a "favorited your article" notice as one row type in a MultiType RecyclerView list. It
 * works the same way as the like row: it inflates the shared like/love layout, binds views through
 * ButterKnife, and fills each row from a LoveEntity in onBindViewHolder. Taps on the user block
 * open that user's profile, and taps on the article block open the article. The Activity given to
 * the constructor is kept for Picasso loads and for starting those screens.
 */
package com.dratara.pracg.Entity.provider.Message;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVUser;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.mvp.m.LoveEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class LoveProvider extends ItemViewProvider<LoveEntity, LoveProvider.ViewHolder> {

    /**
     * Kept for as long as the provider lives; every bound row's image request and click handler
     * uses it.
     */
    private Activity mContext;

    public LoveProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The same layout as LikeProvider; attachToRoot is false because RecyclerView attaches the
        // row itself.
        return new ViewHolder(inflater.inflate(R.layout.like_love_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final LoveEntity entity) {
        holder.mTvCreatetime.setText(entity.getCreateAt());
        // Loads the avatar from the operating user's "icon" field into the round image view.
        Picasso.with(mContext).load(entity.getOperateUser().getString("icon")).into(holder.mIvAvatar);
        holder.mTvArticleTitle.setText(entity.getArticleTitle());
        // Fixed text meaning "favorited your article"; this is the only visible difference from
        // the like row.
        holder.mTvContent.setText("收藏了你的文章");
        // The author line shows the signed-in user's name, since the notice concerns the reader's
        // own article.
        holder.mTvArticleUsername.setText(AVUser.getCurrentUser().getUsername());
        holder.mTvOperateUsername.setText(entity.getOperateUser().getUsername());
        // Set on every bind because holders are recycled; each listener captures this call's
        // entity, so a reused row opens its current user and article, not the previous ones.
        holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, entity.getOperateUser().getObjectId());
            }
        });
        holder.mLlArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleArticleActivity2017.start(mContext, entity.getTarget(), false);
            }
        });
    }

    /**
     * Field names and types must match those the binding class assigns directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_createtime)
        TextView mTvCreatetime;
        @BindView(R.id.ll_operateuser)
        LinearLayout ll_operateuser;

        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_operate_username)
        TextView mTvOperateUsername;
        @BindView(R.id.tv_content)
        TextView mTvContent;
        @BindView(R.id.tv_article_username)
        TextView mTvArticleUsername;
        @BindView(R.id.tv_article_title)
        TextView mTvArticleTitle;
        @BindView(R.id.ll_comment)
        LinearLayout mLlComment;
        @BindView(R.id.ll_article)
        LinearLayout mLlArticle;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
