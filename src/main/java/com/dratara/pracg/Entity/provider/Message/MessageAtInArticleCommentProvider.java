/*
 * Shows a notice that another user mentioned the reader in an article comment, as one row type in
 * a MultiType RecyclerView list. onCreateViewHolder inflates a row layout of its own, which has a
 * reply button. onBindViewHolder fills the row from a MessageAtInArticleCommentEntity and sets
 * four click targets: the article, a reply screen, the comment's reply list and the mentioning
 * user's profile. The comment id and target from the entity let those screens find the right
 * comment and article.
 */
package com.dratara.pracg.Entity.provider.Message;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.AllArticleCommentReplyActivity;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.EditCommentActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.mvp.m.MessageAtInArticleCommentEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class MessageAtInArticleCommentProvider extends ItemViewProvider<MessageAtInArticleCommentEntity, MessageAtInArticleCommentProvider.ViewHolder> {

    /**
     * Kept for as long as the provider lives; Picasso and every click handler use it.
     */
    private Activity mContext;

    public MessageAtInArticleCommentProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A separate layout from the like/love row, because this row needs the btn_reply view that
        // the binding class requires.
        return new ViewHolder(inflater.inflate(R.layout.message_at_incomment_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final MessageAtInArticleCommentEntity entity) {
        holder.mTvCreatetime.setText(entity.getCreateAt());
        // Loads the mentioning user's avatar from their "icon" field into the round image view.
        Picasso.with(mContext).load(entity.getOperateUser().getString("icon")).into(holder.mIvAvatar);
        holder.mTvArticleTitle.setText(entity.getArticleTitle());
        holder.mTvOperateUsername.setText(entity.getOperateUser().getUsername());
        // Puts the prefix "mentioned you in a comment: " before the comment text; string
        // concatenation turns a null message into the text "null".
        holder.mTvContent.setText("在评论中提到了您： " + entity.getMessage());
        // All four listeners are set again on every bind because holders are recycled; each one
        // captures this call's entity.
        holder.mLlArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleArticleActivity2017.start(mContext, entity.getTarget(), false);
            }
        });
        holder.mBtnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the edit screen the article target, the comment id, the comment's text
                // and the mentioning user's object id.
                EditCommentActivity.start(mContext, entity.getTarget(), entity.getCommentId(), entity.getMessage(), entity.getOperateUser().getObjectId());
            }
        });
        holder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the replies of the mentioned comment, found only by its comment id.
                AllArticleCommentReplyActivity.start(mContext, entity.getCommentId());
            }
        });
        holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the user who made the mention.
                OtherPageActivity.start(mContext, entity.getOperateUser().getObjectId());
            }
        });
    }

    /**
     * Field names and types must match those the binding class assigns directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_createtime)
        TextView mTvCreatetime;
        @BindView(R.id.btn_reply)
        AppCompatButton mBtnReply;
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
