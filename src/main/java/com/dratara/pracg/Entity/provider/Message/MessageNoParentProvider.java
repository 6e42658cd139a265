/*
 * Shows a comment notification without parent-comment views as one row of a multitype RecyclerView
 * list. onCreateViewHolder inflates message_noparent_layout, and the ViewHolder binds its child
 * views through ButterKnife. onBindViewHolder then fills those views from a
 * MessageFlowCommentNoParentEntity and attaches click listeners. Each listener starts another
 * screen from the Activity given to the constructor, so the provider holds that Activity for its
 * whole lifetime. Listeners are replaced on every bind, so a recycled holder opens screens for the
 * entity it currently shows.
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
import com.dratara.pracg.mvp.m.MessageFlowCommentNoParentEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class MessageNoParentProvider extends ItemViewProvider<MessageFlowCommentNoParentEntity,MessageNoParentProvider.ViewHolder>{

    /**
     * Serves as Picasso's context and as the starting point for every activity launched from the
     * click handlers.
     */
    private Activity mContext;

    public MessageNoParentProvider(Activity context){
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent still
        // lets the layout params from the XML apply.
        return  new ViewHolder(inflater.inflate(R.layout.message_noparent_layout,parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final MessageFlowCommentNoParentEntity entity) {
        holder.mTvCreatetime.setText(entity.getCreateAt());
        // The avatar URL is read from the operating user's "icon" key, and Picasso loads it
        // asynchronously into the circle image view.
        Picasso.with(mContext).load(entity.getOperateUser().getString("icon")).into(holder.mIvAvatar);
        holder.mTvArticleTitle.setText(entity.getArticleTitle());
        holder.mTvArticleUsername.setText(entity.getArticleUser().getUsername());
        holder.mTvOperateUsername.setText(entity.getOperateUser().getUsername());
        // Prefixes the message with a fixed label. For example, the message "nice" is shown as
        // "评论： nice".
        holder.mTvContent.setText("评论： "+entity.getMessage());

        // Each anonymous listener captures the final entity parameter, so a click acts on the
        // entity from this bind.
        holder.mLlArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleArticleActivity2017.start(mContext,entity.getTarget(),false);
            }
        });
        holder.mBtnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reply button passes four values to EditCommentActivity: the article target,
                // this comment's id, its text, and the commenting user's object id.
                EditCommentActivity.start(mContext,entity.getTarget(),entity.getCommentId(),entity.getMessage(),entity.getOperateUser().getObjectId());
            }
        });
        holder.mLlComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reply thread of this comment by its comment id.
                AllArticleCommentReplyActivity.start(mContext,entity.getCommentId());
            }
        });
        holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile page of the user who wrote the comment.
                OtherPageActivity.start(mContext, entity.getOperateUser().getObjectId());
            }
        });


    }


    /**
     * A non-static inner class, so each holder keeps a reference to its provider. Its fields are
     * package-private so the binding class in this package can assign them directly.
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

        @BindView(R.id.tv_article_username)
        TextView mTvArticleUsername;
        @BindView(R.id.tv_article_title)
        TextView mTvArticleTitle;

        @BindView(R.id.btn_reply)
        AppCompatButton mBtnReply;

        @BindView(R.id.ll_comment)
        LinearLayout mLlComment;
        @BindView(R.id.ll_article)
        LinearLayout mLlArticle;
        @BindView(R.id.ll_operateuser)
        LinearLayout ll_operateuser;


        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView. onBindViewHolder dereferences all of them,
            // so they must be bound before the first bind.
            ButterKnife.bind(this, itemView);
        }
    }
}
