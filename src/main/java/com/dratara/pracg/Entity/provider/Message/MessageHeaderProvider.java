/*
 * Renders the profile header at the top of the user's page list: avatar, name, follow counts,
 * background image, an unread-chat badge and a row of shortcuts. onBindViewHolder sets the badge
 * from app-wide IM state. It then calls initData, which either starts background cloud queries for
 * the current user or, when nobody is logged in, calls setUserinfo with null to show login
 * placeholders. The query callbacks write straight into the holder they captured. Most taps go to
 * the shared onClick, which dispatches on view id and sends logged-out users to the login screen;
 * the message entry has its own listener.
 */
package com.dratara.pracg.Entity.provider.Message;

import android.content.Context;
import android.content.Intent;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.MessageHeaderEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.activity.UserEditActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryActivity;
import com.dratara.pracg.activity.mypage.FollowActivity;
import com.dratara.pracg.activity.mypage.FollowerActivity;
import com.dratara.pracg.activity.mypage.MyAnimActivity;
import com.dratara.pracg.activity.mypage.MyCircleActivity;
import com.dratara.pracg.activity.mypage.MyComicActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.base.App;
import com.dratara.pracg.chat.activity.ChatActivity;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.badge.MaterialBadgeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

/**
 * The provider is the single click listener for every holder it creates, so onClick can tell
 * entries apart only by view id.
 */
public class MessageHeaderProvider extends ItemViewProvider<MessageHeaderEntity, MessageHeaderProvider.ViewHolder> implements View.OnClickListener {

  private Context mContext;

  public MessageHeaderProvider(Context context) {
    mContext = context;
  }

  @NonNull @Override protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new ViewHolder(inflater.inflate(R.layout.my_page_header, parent, false));
  }

  @Override protected void onBindViewHolder(@NonNull final ViewHolder holder,
      @NonNull MessageHeaderEntity messageHeaderEntity) {
    if (App.getApp().isHasNewIMMessage()) {
      holder.v_dot.setVisibility(View.VISIBLE);
      // Concatenating with an empty string turns the count into text, because
      // TextView.setText(int) would treat a bare int as a string resource id. A count of 3 shows
      // "3".
      holder.v_dot.setText(""+App.getApp().getMessageCount());
    } else {
      holder.v_dot.setVisibility(View.GONE);
    }

    // Runs on every bind, so each rebind of the header repeats all the server queries.
    initData(holder);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.iv_avatar) CircleImageView mIvAvatar;
    @BindView(R.id.tv_username) TextView mTvUsername;
    @BindView(R.id.ll_editself) LinearLayout mLlEditself;
    @BindView(R.id.tv_follow) TextView mTvFollow;
    @BindView(R.id.tv_follower) TextView mTvFollower;
    @BindView(R.id.tv_editself) TextView mTvEditself;
    @BindView(R.id.imageView3) ImageView mImageView3;
    @BindView(R.id.iv_headbg) ImageView mIVheadbg;
    @BindView(R.id.ll_anime) LinearLayout mLlAnime;
    @BindView(R.id.ll_comics) LinearLayout mLlComics;
    @BindView(R.id.ll_topic) LinearLayout mLlTopic;
    @BindView(R.id.ll_gallery) LinearLayout mLlGallery;
    @BindView(R.id.imageView2) ImageView mImageView2;
    @BindView(R.id.ll_group) LinearLayout mLlGroup;
    @BindView(R.id.ll_message) LinearLayout mLlMessage;
    @BindView(R.id.ll_followee) LinearLayout mLlFollowee;
    @BindView(R.id.ll_follower) LinearLayout mLlFollower;
    @BindView(R.id.v_dot) MaterialBadgeTextView v_dot;
    @BindView(R.id.view_mask) View mViewMask;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);

      // Listeners are attached once per holder here rather than in onBindViewHolder, because they
      // check the current user at tap time and need nothing from the entity.
      mIvAvatar.setOnClickListener(MessageHeaderProvider.this);
      mLlEditself.setOnClickListener(MessageHeaderProvider.this);
      mLlFollowee.setOnClickListener(MessageHeaderProvider.this);
      mLlFollower.setOnClickListener(MessageHeaderProvider.this);
      mLlGallery.setOnClickListener(MessageHeaderProvider.this);
      mLlComics.setOnClickListener(MessageHeaderProvider.this);
      mLlAnime.setOnClickListener(MessageHeaderProvider.this);
      mLlGroup.setOnClickListener(MessageHeaderProvider.this);
      // The message entry is handled separately because it also hides this holder's badge before
      // opening chat. Only the view is hidden and the app-wide flag is untouched, so the next bind
      // shows the badge again while that flag stays set.
      mLlMessage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (AVUser.getCurrentUser() == null) {
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
          } else {
            v_dot.setVisibility(View.GONE);
            mContext.startActivity(new Intent(mContext, ChatActivity.class));
          }
        }
      });
      mLlTopic.setOnClickListener(MessageHeaderProvider.this);
    }
  }

  /**
   * When a user is logged in, starts four independent background queries whose callbacks can
   * arrive in any order.
   */
  private void initData(final ViewHolder holder) {
    if (AVUser.getCurrentUser() != null) {
      AVQuery<AVObject> user = new AVQuery<AVObject>("_User");
      // The result goes to setUserinfo without checking e, so whatever object comes back,
      // including null, decides which branch setUserinfo takes.
      user.getInBackground(AVUser.getCurrentUser().getObjectId(), new GetCallback<AVObject>() {
        @Override public void done(AVObject avObject, AVException e) {
          setUserinfo(avObject, holder);
        }
      });

      String userid = AVUser.getCurrentUser().getObjectId();
      AVQuery<AVObject> followerquery = new AVQuery<AVObject>("_Follower");
      // createWithoutData builds a pointer to the user from its id alone, which is enough for
      // matching without fetching the user row.
      followerquery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
      followerquery.countInBackground(new CountCallback() {
        @Override public void done(int i, AVException e) {
          if (e == null) {
            // The same int-to-text conversion as the badge; the total goes into mTvFollower.
            holder.mTvFollower.setText("" + i);
          } else {
            T.l(" lsit error = " + e.getMessage());
          }
        }
      });

      AVQuery<AVObject> followeequery = new AVQuery<AVObject>("_Followee");
      followeequery.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
      followeequery.countInBackground(new CountCallback() {
        @Override public void done(int i, AVException e) {
          if (e == null) {
            // The _Followee total fills mTvFollow, the field bound to tv_follow.
            holder.mTvFollow.setText("" + i);
          } else {
            T.l(" lsit error = " + e.getMessage());
          }
        }
      });

      // Nested query: it matches comments whose article pointer falls in the set of articles
      // authored by this user. The result is only logged as a count and changes no view.
      AVQuery<AVObject> inner = new AVQuery<AVObject>("CircleArticle");
      inner.whereEqualTo("author", AVObject.createWithoutData("_User", userid));
      AVQuery<AVObject> commentQuery = new AVQuery<AVObject>("CircleComment");
      commentQuery.whereMatchesQuery("article", inner);
      commentQuery.findInBackground(new FindCallback<AVObject>() {
        @Override public void done(List<AVObject> list, AVException e) {
          if (e == null) {
            T.l(" comment list  = " + list.size());
          } else {
            T.l(" lsit error = " + e.getMessage());
          }
        }
      });
    } else {
      // Logged out: no queries run, and the header is reset to placeholders.
      setUserinfo(null, holder);
    }
  }

  /**
   * Fills the header from a user object, or resets it to logged-out placeholders when given null.
   */
  private void setUserinfo(AVObject avObject, ViewHolder holder) {
    if (avObject != null) {
      Picasso.with(mContext).load(avObject.getString("icon")).into(holder.mIvAvatar);
      holder.mTvUsername.setText(avObject.getString("username"));
      holder.mTvEditself.setText("编辑个人资料");

      // Image processing parameters appended to the background image URL
      String suffix = "?imageView/1/w/800/q/80/format/jpg";
      // The suffix is appended as plain text, so bgImg must be a URL with no query string of its
      // own for the result to stay well formed.
      Picasso.with(mContext).load(avObject.getString("bgImg") + suffix).into(holder.mIVheadbg);
      // The mask is shown only with a loaded background; the logged-out branch hides it.
      holder.mViewMask.setVisibility(View.VISIBLE);
    } else {
      holder.mIvAvatar.setImageResource(R.drawable.icon_error);
      holder.mTvEditself.setText("去登录");
      holder.mTvUsername.setText("请登录~");
      // Counts are reset here because the count queries only run for a logged-in user, so nothing
      // else would clear numbers left from a previous bind.
      holder.mTvFollow.setText("0");
      holder.mTvFollower.setText("0");
      // Cancelling first stops a background load started by an earlier logged-in bind from landing
      // after the image is cleared.
      Picasso.with(mContext).cancelRequest(holder.mIVheadbg);
      holder.mIVheadbg.setImageDrawable(null);
      holder.mViewMask.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Every case applies the same gate: with no current user it opens LoginActivity, otherwise the
   * entry's own screen. The avatar and the edit entry both lead to UserEditActivity, and the
   * topic, gallery and group screens receive the current user's objectId.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_avatar:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, UserEditActivity.class));
        }
        break;
      case R.id.ll_editself:
        if (AVUser.getCurrentUser() != null) {
          mContext.startActivity(new Intent(mContext, UserEditActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        }
        break;
      case R.id.ll_followee:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, FollowActivity.class));
        }
        break;
      case R.id.ll_follower:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, FollowerActivity.class));
        }
        break;
      case R.id.ll_anime:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, MyAnimActivity.class));
        }
        break;
      case R.id.ll_comics:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          mContext.startActivity(new Intent(mContext, MyComicActivity.class));
        }
        break;
      case R.id.ll_topic:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          MyTopicActivity.start(mContext,AVUser.getCurrentUser().getObjectId());
        }
        break;
      case R.id.ll_gallery:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          MyGalleryActivity.start(mContext, AVUser.getCurrentUser().getObjectId());

        }
        break;
      case R.id.ll_group:
        if (AVUser.getCurrentUser() == null) {
          mContext.startActivity(new Intent(mContext, LoginActivity.class));
        } else {
          MyCircleActivity.start(mContext, AVUser.getCurrentUser().getObjectId());
        }
        break;
      // Ids without a case are ignored, including ll_message, which has its own listener and never
      // reaches this method.
      default:
        break;
    }
  }
}
