/*
 * Shows a comment notification that replies to a parent comment as one row of a multitype
 * RecyclerView list. onCreateViewHolder inflates message_withparent_layout, and the ViewHolder
 * binds its views through ButterKnife. onBindViewHolder then fills them from a
 * MessageFlowCommentWithParentEntity, showing both the new message and the quoted parent comment.
 * Click listeners open the article, either comment's reply thread, the reply editor, or the
 * replying user's profile. Every screen is started from the Activity given to the constructor.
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
import com.dratara.pracg.mvp.m.MessageFlowCommentWithParentEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class MessageWithParentProvider extends ItemViewProvider<MessageFlowCommentWithParentEntity,MessageWithParentProvider.ViewHolder>{

    /**
     * Picasso context and launch point for all activities started from this row's listeners.
     */
    private Activity mContext;

    public MessageWithParentProvider(Activity context){
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Not attached to parent here, because the RecyclerView attaches the row itself.
        return  new ViewHolder(inflater.inflate(R.layout.message_withparent_layout,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final MessageFlowCommentWithParentEntity entity) {
        holder.mTvCreatetime.setText(entity.getCreateAt());
        // Loads the replying user's avatar from the "icon" key of the operate user,
        // asynchronously, into the circle image.
        Picasso.with(mContext).load(entity.getOperateUser().getString("icon")).into(holder.mIvAvatar);
        holder.mTvArticleTitle.setText(entity.getArticleTitle());
        // Builds the reply line from the parent author's username and the message. For a parent
        // user "amy" and message "hi", the text becomes "回复@amy: hi".
        holder.mTvContent.setText("回复@"+entity.getParentUser().getUsername()+ ": " + entity.getMessage());
        // The parent comment is split across two views. For the same example, tv_parent_user shows
        // "@amy" and tv_parent_content shows ": " followed by the parent text.
        holder.mTvParentContent.setText(": "+entity.getParentContent());
        holder.mTvParentUser.setText("@"+entity.getParentUser().getUsername());
        holder.mTvArticleUsername.setText(entity.getArticleUser().getUsername());
        holder.mTvOperateUsername.setText(entity.getOperateUser().getUsername());


        // Listeners capture the final entity, and each bind replaces them, so recycled rows act on
        // the current entity.
        holder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the thread of this reply, keyed by getCommentId.
                AllArticleCommentReplyActivity.start(mContext,entity.getCommentId());
            }
        });
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the thread of the parent comment instead, keyed by getParentCommentId.
                AllArticleCommentReplyActivity.start(mContext,entity.getParentCommentId());
            }
        });
        holder.mLlArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the article, passing the entity's target and false to
                // CircleArticleActivity2017.start.
                CircleArticleActivity2017.start(mContext,entity.getTarget(),false);
            }
        });
        holder.mBtnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply button passes the article target, this reply's own comment id and
                // text, and the replying user's object id to EditCommentActivity, not the parent's
                // values.
                EditCommentActivity.start(mContext,entity.getTarget(),entity.getCommentId(),entity.getMessage(),entity.getOperateUser().getObjectId());
            }
        });
        holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile of the user who wrote this reply.
                OtherPageActivity.start(mContext, entity.getOperateUser().getObjectId());
            }
        });



    }

    /**
     * An inner, non-static holder. Its package-private fields let the binding class assign the
     * views directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_operate_username)
        TextView mTvOperateUsername;
        @BindView(R.id.tv_createtime)
        TextView mTvCreatetime;
        @BindView(R.id.tv_content)
        TextView mTvContent;
        @BindView(R.id.tv_parent_user)
        TextView mTvParentUser;
        @BindView(R.id.tv_parent_content)
        TextView mTvParentContent;

        @BindView(R.id.tv_article_username)
        TextView mTvArticleUsername;
        @BindView(R.id.tv_article_title)
        TextView mTvArticleTitle;

        @BindView(R.id.btn_reply)
        AppCompatButton mBtnReply;

        @BindView(R.id.ll_comment)
        LinearLayout mLlComment;
        @BindView(R.id.ll_parent)
        LinearLayout ll_parent;
        @BindView(R.id.ll_article)
        LinearLayout mLlArticle;
        @BindView(R.id.ll_operateuser)
        LinearLayout ll_operateuser;


        public ViewHolder(View itemView) {
            super(itemView);
            // Binds every @BindView field from itemView. onBindViewHolder uses all thirteen of
            // them.
            ButterKnife.bind(this, itemView);
        }
    }
}
