/*
 * Renders one "mentioned you in an article" message as a list row for a multi-type RecyclerView
 * adapter. onCreateViewHolder inflates the row layout, and the ViewHolder binds its views.
 * onBindViewHolder then fills them from a MessageAtInArticleEntity and wires two taps: the article
 * block opens the article screen and the user block opens that user's page. Both screens are
 * launched from the Activity passed in.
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
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.OtherPageActivity;
import com.dratara.pracg.mvp.m.MessageAtInArticleEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import me.drakeet.multitype.ItemViewProvider;

public class MessageAtInArticleProvider extends ItemViewProvider<MessageAtInArticleEntity, MessageAtInArticleProvider.ViewHolder> {

  /**
   * The Activity both serves as Picasso's context and launches the screens opened by the row's
   * taps.
   */
  private Activity mContext;

  public MessageAtInArticleProvider(Activity context) {
    mContext = context;
  }

  @NonNull @Override protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // attachToRoot is false so the RecyclerView, not the inflater, adds the row to parent.
    return new ViewHolder(inflater.inflate(R.layout.message_at_inarticle_layout, parent, false));
  }

  @Override protected void onBindViewHolder(@NonNull ViewHolder holder,
      @NonNull MessageAtInArticleEntity entity) {
    holder.mTvCreatetime.setText(entity.getCreateAt());
    // The avatar URL is read from the operating user's "icon" string field.
    Picasso.with(mContext).load(entity.getOperateUser().getString("icon")).into(holder.mIvAvatar);
    holder.mTvArticleTitle.setText(entity.getArticleTitle());
    holder.mTvArticleUsername.setText(entity.getOperateUser().getUsername());
    holder.mTvOperateUsername.setText(entity.getOperateUser().getUsername());
    // Builds the sentence around the title in Chinese book-title brackets; a title Foo gives
    // 在文章《Foo》提到了您, meaning "mentioned you in the article «Foo»".
    holder.mTvContent.setText("在文章《" + entity.getArticleTitle() + "》提到了您");
    // Listeners are replaced on every bind, so a recycled holder always opens the article and user
    // of the entity bound last, not those of an earlier row.
    holder.mLlArticle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CircleArticleActivity2017.start(mContext,entity.getTarget(),false);
      }
    });
    holder.ll_operateuser.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        OtherPageActivity.start(mContext,entity.getOperateUser().getObjectId());
      }
    });
  }

  /**
   * Non-static inner class; ButterKnife.bind in its constructor fills every annotated field before
   * any bind call reads them.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_avatar) CircleImageView mIvAvatar;
    @BindView(R.id.tv_operate_username) TextView mTvOperateUsername;
    @BindView(R.id.tv_createtime) TextView mTvCreatetime;
    @BindView(R.id.tv_content) TextView mTvContent;
    @BindView(R.id.tv_article_username) TextView mTvArticleUsername;
    @BindView(R.id.tv_article_title) TextView mTvArticleTitle;
    @BindView(R.id.ll_comment) LinearLayout mLlComment;
    @BindView(R.id.ll_article) LinearLayout mLlArticle;
    @BindView(R.id.ll_operateuser) LinearLayout ll_operateuser;
    @BindView(R.id.btn_reply) AppCompatButton mBtnReply;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}
