/*
 * Binds one reply to a post comment. It joins the reply's content pieces into one HTML string,
 * renders that through HtmlUtils into a TextView with tappable links, loads the avatar, and wires
 * the avatar and reply actions. The reply action first fetches the comment's CircleComment record
 * in the background to find its post, and only then opens EditCommentActivity. mContext is
 * protected so a subclass can supply the activity later, as CircleArticleCommentProvider does in
 * onCreateViewHolder.
 */
package com.dratara.pracg.Entity.provider;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.ArticleCommentEntity;
import com.dratara.pracg.Entity.CommentContent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.EditCommentActivity;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 帖子评论的一条回复：头像、用户名、时间和内容（表情、链接、图片），"回复"打开写评论页回复这一条。
 */
public class CommentArticleReplyProvider extends ItemViewProvider<ArticleCommentEntity, CommentArticleReplyProvider.ViewHolder> {
    /**
     * Used by every bind and click. It is not final, so a subclass built with null can set it
     * before any bind.
     */
    protected Activity mContext;

    public CommentArticleReplyProvider(Activity context) {
        mContext = context;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_article_comment, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final ArticleCommentEntity entity) {
        holder.mTvUsername.setText(entity.getUsername());
        // A null time shows an empty string instead of being formatted.
        holder.mTvTime.setText(entity.getTime() == null ? "" : TimeFormat.format(entity.getTime()));
        // Pieces whose content is null are skipped, and the rest are joined in list order. For
        // example, "a", null, "b" gives "ab", and a null list gives "".
        StringBuilder html = new StringBuilder();
        if (entity.getContents() != null) {
            for (CommentContent content : entity.getContents()) {
                if (content.getContent() != null) {
                    html.append(content.getContent());
                }
            }
        }
        // Captured for the reply click, which hands the editor the joined raw string rather than
        // the rendered text.
        final String content = html.toString();
        holder.mTvContent.setText(HtmlUtils.getNewContent(mContext, content, holder.mTvContent));
        // Link spans in the rendered text only respond to taps once this movement method is set.
        holder.mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        if (T.e(entity.getIcon())) {
            holder.mIvAvatar.setImageResource(R.drawable.placeholder_avatar);
        } else {
            Picasso.with(mContext).load(entity.getIcon()).placeholder(R.drawable.placeholder_avatar).into(holder.mIvAvatar);
        }
        // Opens the user page with the entity's user id as is; there is no T.e check here, unlike
        // the wiki short review.
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherPageActivity.start(mContext, entity.getUserid());
            }
        });
        holder.mTvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 写评论页需要帖子id，实体里没有，从这条评论的 article 取
                AVObject.createWithoutData("CircleComment", entity.getObjectid()).fetchInBackground(new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        // done runs on success and on failure. The check is on the result: a
                        // missing record or a missing article pointer shows the network error
                        // toast and opens nothing.
                        if (avObject == null || avObject.getAVObject("article") == null) {
                            T.s("网络错误");
                            return;
                        }
                        // The editor gets the post id, the id of the comment being replied to, the
                        // joined content and the author's id.
                        EditCommentActivity.start(mContext, avObject.getAVObject("article").getObjectId(),
                                entity.getObjectid(), content, entity.getUserid());
                    }
                });
            }
        });
    }

    /**
     * Also used by CommentArticleHeaderProvider and CircleArticleCommentProvider, so any layout
     * they inflate needs these same five ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.tv_time)
        TextView mTvTime;
        @BindView(R.id.tv_reply)
        TextView mTvReply;
        @BindView(R.id.tv_content)
        TextView mTvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
