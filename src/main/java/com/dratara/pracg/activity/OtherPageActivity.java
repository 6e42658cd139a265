/*
 * Shows another user's profile: start() passes that user's object id as the extra "id", and init()
 * reads it, adds a HeaderVH header above a ListView backed by MypageAdapter and wires the title
 * bar. Each onResume, initData queries the LeanCloud backend for the user record, follower and
 * followee counts and whether the current user already follows this one, writing each result into
 * header views from its background callback. The isFollow flag set by that last query decides
 * whether a click on ll_editself follows or unfollows, and handleFollow keeps the flag and the
 * button label in step. With no logged-in user the header shows a login prompt and several actions
 * open LoginActivity instead.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.GetCallback;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryActivity;
import com.dratara.pracg.activity.mypage.FollowActivity;
import com.dratara.pracg.activity.mypage.FollowerActivity;
import com.dratara.pracg.activity.mypage.MyAnimActivity;
import com.dratara.pracg.activity.mypage.MyCircleActivity;
import com.dratara.pracg.activity.mypage.MyComicActivity;
import com.dratara.pracg.activity.mypage.MyTopicActivity;
import com.dratara.pracg.adapter.MypageAdapter;
import com.dratara.pracg.chat.activity.ChatRoomActivity;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.UserOperation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class OtherPageActivity extends AppCompatActivity
        implements View.OnClickListener {

    @BindView(R.id.iv_back)
    View mIvBack;
    @BindView(R.id.iv_message)
    ImageView mIvMessage;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.listview)
    ListView mListview;

    /**
     * Created in init during onCreate, before onResume runs initData, so every query callback can
     * write into it.
     */
    private HeaderVH mHeader;
    /**
     * Stays false until the follow-state query answers, so a click before then takes the follow
     * path in handleFollow.
     */
    private boolean isFollow =false;
    /**
     * Object id of the profile owner; it keys every query and is passed on to the child screens
     * opened from the header.
     */
    private String userid;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherpage_layout);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with AVAnalytics.onResume below so the analytics session tracks this screen's
        // visible time.
        AVAnalytics.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only once, so the counts and follow state
        // are queried afresh each time.
        initData();
        AVAnalytics.onResume(this);
    }


    private void initData() {
        // Anonymous viewers skip all queries; setUserinfo(null) shows the login prompt instead.
        if (AVUser.getCurrentUser()!=null) {
            AVQuery<AVObject> avQuery = new AVQuery<>("_User");
            // Fetches the _User row by object id; on error the header is simply left as it was.
            avQuery.getInBackground(userid, new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e==null) {
                        setUserinfo(avObject);
                    }
                }
            });
            //粉丝数
            AVQuery<AVObject> avQueryFollower = new AVQuery<AVObject>("_Follower");
            // createWithoutData builds a pointer from the id without fetching, so this counts
            // _Follower rows whose user is this profile, i.e. its followers.
            avQueryFollower.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
            avQueryFollower.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e==null) {
                        // The count becomes plain text, e.g. 12 shows as "12"; a failed count
                        // leaves the old text.
                        mHeader.mTvFollower.setText("" + i);
                    }
                }
            });
            //关注人数
            AVQuery<AVObject> avQueryFollowee = new AVQuery<AVObject>("_Followee");
            // Counts _Followee rows whose user is this profile, i.e. how many people it follows,
            // shown in tv_follow.
            avQueryFollowee.whereEqualTo("user", AVObject.createWithoutData("_User", userid));
            avQueryFollowee.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e==null) {
                        mHeader.mTvFollow.setText(i+"");
                    }
                }
            });

            //检测是否关注
            if(AVUser.getCurrentUser()!=null) {
                AVQuery<AVObject> queryByMyself = new AVQuery<>("_Followee");
                AVQuery<AVObject> queryByOther = new AVQuery<>("_Followee");

                queryByMyself.whereEqualTo("user",
                        AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));

                queryByOther.whereEqualTo("followee",
                        AVObject.createWithoutData("_User", userid));

                // AND of both conditions matches only rows where the current user is the follower
                // and this profile is the followee.
                AVQuery<AVObject> followeeQuery = AVQuery.and(Arrays.asList(queryByMyself, queryByOther));

                followeeQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (e == null) {
                            // Any matching row means the current user follows this profile, so the
                            // button offers unfollow; an empty list offers follow.
                            if (list.size() > 0) {
                                isFollow = true;
                                mHeader.mTvEditself.setText("取消关注");
                            } else {
                                isFollow = false;
                                mHeader.mTvEditself.setText("关注");
                            }
                        } else {
                            // On failure isFollow and the label keep their previous values.
                            Log.w("cloud", "查询关注失败.");
                        }
                    }
                });
            }
        }else{
            setUserinfo(null);
        }
    }

    /**
     * The extra key "id" must match the one init() reads back.
     */
    public static void start(Context context,String id){
        Intent intent = new Intent(context, OtherPageActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    private void init() {

        userid = getIntent().getStringExtra("id");
        // Opening one's own id redirects to MyPageActivity; finish() does not return, so the rest
        // of init still runs on the finishing activity.
        if (AVUser.getCurrentUser()!=null&&AVUser.getCurrentUser().getObjectId().equals(userid)){
            startActivity(new Intent(this,MyPageActivity.class));
            finish();
        }
        StatusbarUtils.from(this)
                .setLightStatusBar(true)
                .process();

        // The header is inflated without a parent; mHeader is built from it before the ListView
        // takes it as a header view.
        View header = LayoutInflater.from(this).inflate(R.layout.other_page_header, null);
        mHeader = new HeaderVH(header);

        MypageAdapter adapter = new MypageAdapter(this);
        mListview.setAdapter(adapter);
        mListview.addHeaderView(header);

        // Only the back button is wired here; header clicks are wired by HeaderVH, and the message
        // and setting icons are hidden.
        mTvTitle.setText("TA的主页");
        mIvBack.setOnClickListener(this);
        mIvMessage.setVisibility(View.GONE);
        mIvSetting.setVisibility(View.GONE);
    }

    private void setUserinfo(AVObject user){
        if(user!=null) {
            // Loads the icon URL into the avatar asynchronously through Picasso.
            Picasso.with(this).load(user.getString("icon")).into(mHeader.mIvAvatar);
            mHeader.mTvUsername.setText(user.getString("username"));
            // Caches this user's id, name and icon in the chat kit profile cache.
            LCChatKitUser userA=new LCChatKitUser(user.getObjectId(),user.getString("username"),user.getString("icon"));
            LCIMProfileCache.getInstance().cacheUser(userA);
            // The fixed string starts with "?", so it is appended as the entire query part of the
            // bgImg URL.
            String param = "?imageView/1/w/800/q/80/format/jpg";
            Picasso.with(this).load(user.getString("bgImg")+param).into(mHeader.mIVheadbg);
            // The mask over the background is shown only once a user record has arrived.
            mHeader.mViewMask.setVisibility(View.VISIBLE);

        }else {
            // Reached only from the anonymous branch; the label matches onClick, which sends
            // ll_editself to LoginActivity when nobody is logged in.
            mHeader.mTvEditself.setText("去登录");
            mHeader.mTvUsername.setText("请登录~");
        }
    }

    private void handleFollow(){
        // Chooses the action from the last known follow state, not a fresh query.
        if(isFollow){
            // Needs a logged-in user; onClick calls handleFollow only after checking that
            // getCurrentUser is non-null.
            AVUser.getCurrentUser().unfollowInBackground(userid, new FollowCallback() {
                @Override
                public void done(AVObject object, AVException e) {
                    if (e==null){
                        // Flag and label flip only on success; on failure both stay as they were
                        // and just a toast is shown.
                        isFollow=false;
                        mHeader.mTvEditself.setText("关注");
                        T.sInfo("取消关注成功~");
                    }else {
                        T.s("取消关注失败");
                    }
                }
            });
        }else {
            // Following goes through UserOperation; its success callback mirrors the unfollow
            // branch by setting the flag and the unfollow label.
            UserOperation.followUser(userid, new UserOperation.OnHandle() {
                @Override
                public void onSuccess() {
                    isFollow=true;
                    mHeader.mTvEditself.setText("取消关注");
                    T.sInfo("关注成功~");
                }

                @Override
                public void onFailed(String error) {
                    T.s("关注失败");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: iv_back is registered in init, the ll_* views in HeaderVH.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_editself:
                // The follow button needs a logged-in user; otherwise login opens instead.
                if (AVUser.getCurrentUser()!=null) {
                    handleFollow();
                }else {
                    startActivity(new Intent(this,LoginActivity.class));
                }


                break;
            case R.id.ll_followee:
                // Child screens receive the profile owner's id, not the viewer's.
                FollowActivity.start(this,userid);
                break;
            case R.id.ll_follower:
                FollowerActivity.start(this,userid);
                break;
            case R.id.ll_anime:
                MyAnimActivity.start(this,userid);
                break;
            case R.id.ll_comics:
                MyComicActivity.start(this,userid);
                break;
            case R.id.ll_topic:
                // Topics, unlike the other lists, require a login first.
                if (AVUser.getCurrentUser()==null){
                    startActivity(new Intent(this,LoginActivity.class));
                }else {
                    MyTopicActivity.start(this, userid);
                }
                break;
            case R.id.ll_gallery:
                MyGalleryActivity.start(this,userid);
                break;
            case R.id.ll_group:
                MyCircleActivity.start(this,userid);
                break;
            case R.id.ll_message:
                // Opens a chat with this profile as the peer; anonymous clicks do nothing here.
                if (AVUser.getCurrentUser()!=null){
                    Intent intent = new Intent(this, ChatRoomActivity.class);
                    intent.putExtra(LCIMConstants.PEER_ID,userid);
                    startActivity(intent);
                }


                break;


            case R.id.iv_setting:
                if (AVUser.getCurrentUser()==null) {
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    startActivity(new Intent(this, SettingsActivity.class));
                }
                break;
        }
    }


    /**
     * Inner, non-static class so it can register the enclosing activity as the click listener for
     * header views.
     */
    class HeaderVH{

        @BindView(R.id.iv_avatar)
        CircleImageView mIvAvatar;
        @BindView(R.id.tv_username)
        TextView mTvUsername;
        @BindView(R.id.ll_editself)
        LinearLayout mLlEditself;
        @BindView(R.id.tv_follow)
        TextView mTvFollow;
        @BindView(R.id.tv_follower)
        TextView mTvFollower;
        @BindView(R.id.tv_editself)
        TextView mTvEditself;
        @BindView(R.id.imageView3)
        ImageView mImageView3;

        @BindView(R.id.iv_headbg)
        ImageView mIVheadbg;


        @BindView(R.id.ll_anime)
        LinearLayout mLlAnime;
        @BindView(R.id.ll_comics)
        LinearLayout mLlComics;
        @BindView(R.id.ll_topic)
        LinearLayout mLlTopic;
        @BindView(R.id.ll_gallery)
        LinearLayout mLlGallery;
        @BindView(R.id.imageView2)
        ImageView mImageView2;
        @BindView(R.id.ll_group)
        LinearLayout mLlGroup;
        @BindView(R.id.ll_message)
        LinearLayout mLlMessage;
        @BindView(R.id.view_mask)
        View mViewMask;
        @BindView(R.id.ll_followee)
        LinearLayout mLlFollowee;
        @BindView(R.id.ll_follower)
        LinearLayout mLlFollower;

        public HeaderVH(View view) {
            // Binding must come first, since the fields stay null until ButterKnife fills them
            // from the header view.
            ButterKnife.bind(this,view);

            // iv_avatar has no case in onClick, so clicking it falls through the switch without
            // effect.
            mIvAvatar.setOnClickListener(OtherPageActivity.this);
            mLlEditself.setOnClickListener(OtherPageActivity.this);
            mLlFollowee.setOnClickListener(OtherPageActivity.this);
            mLlFollower.setOnClickListener(OtherPageActivity.this);
            mLlGallery.setOnClickListener(OtherPageActivity.this);
            mLlComics.setOnClickListener(OtherPageActivity.this);
            mLlAnime.setOnClickListener(OtherPageActivity.this);
            mLlGroup.setOnClickListener(OtherPageActivity.this);
            mLlMessage.setOnClickListener(OtherPageActivity.this);
            mLlTopic.setOnClickListener(OtherPageActivity.this);
        }
    }
}
