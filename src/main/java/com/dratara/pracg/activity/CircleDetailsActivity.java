/*
 * Shows one circle, a CircleGroup object chosen by the "objID" intent extra, with its owner's
 * avatar, a blurred banner, its title, a member count, a subscribe toggle and a two-tab pager of
 * topic fragments. onCreate finds the views, sets up the toolbar and pager, then getDataFromCloud
 * loads the circle with its owner and checks whether the current user has a
 * CircleGroup_UserRelation row for it. The subscribe button creates or deletes that row, and the
 * isRunning flag makes it ignore taps while a request runs. After each change showMemberCount
 * counts the relation rows for the circle. The owner fields filled by the load are later passed on
 * to MemberActivity.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.wonderkiln.blurkit.BlurKit;
import com.dratara.pracg.R;
import com.dratara.pracg.fragment.EssenceTopicFragment2;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.NewestTopicFragment2;
import com.dratara.pracg.utils.T;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 圈子详情页。
 */
public class CircleDetailsActivity extends AppCompatActivity {
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private FloatingActionButton mFloatingActionButton;
    private CircleImageView header;
    private ImageView backDrop;
    private ViewPager viewPager;
    private ActionBar ab;
    private TabLayout tabLayout;
    private TextView subscibeText, memberCount;
    private LinearLayout subscibeButton;
    /**
     * Set before a subscribe or unsubscribe request and cleared in each of that request's
     * callbacks, so taps made while a request is pending are ignored.
     */
    private boolean isRunning = false;
    /**
     * objectId of the shown CircleGroup; every query here and the MemberActivity launch use it.
     */
    public String objID;
    /**
     * Filled only when the circle loads with an owner; until then they are null, and the
     * member-count click would pass those nulls on.
     */
    private String ownerObjectId, ownerIconUrl, ownerUsername;
    /**
     * Appended to the banner URL before Glide loads it.
     */
    private String suffix = "?imageView/1/w/400/h/241/q/50/format/jpg";


    /**
     * start CircleDetailsActivity
     */
    public static void start(Context mContext, String objID) {
        Intent intent = new Intent(mContext, CircleDetailsActivity.class);
        // onCreate reads the id back under this same "objID" key.
        intent.putExtra("objID", objID);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_details);

        // Read before any query is built, since getDataFromCloud and the subscribe handler all use
        // objID.
        objID = getIntent().getStringExtra("objID");

        BlurKit.init(this);
        // initView must come first: setSupportActionBar needs the toolbar, and later steps use the
        // other fields it fills.
        initView();
        setSupportActionBar(toolbar);
        ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.fanhui_2);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setupViewPager also registers the app bar offset listener, so with no pager that
        // listener is never added.
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        getDataFromCloud();
        subscibeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on each tap, not at creation; a logged-out user is sent to
                // LoginActivity and this screen closes.
                AVUser currentUser = AVUser.getCurrentUser();
                if (currentUser == null) {
                    T.s("请先登录");
                    startActivity(new Intent(CircleDetailsActivity.this, LoginActivity.class));
                    finish();
                } else {
                    if (isRunning) return;
                    isRunning = true;
                    // The current state is read from the label: "订阅" means not subscribed and any
                    // other text means subscribed, so the label must stay in step with the server.
                    String str = subscibeText.getText().toString();
                    if ("订阅".equals(str)) {
                        // createWithoutData builds a pointer to the circle by id without fetching
                        // it; the new relation row links that pointer to the user.
                        AVObject circleGroup = AVObject.createWithoutData("CircleGroup", objID);
                        final AVObject avObject = new AVObject("CircleGroup_UserRelation");
                        avObject.put("group", circleGroup);
                        avObject.put("user", currentUser);
                        avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                isRunning = false;
                                if (e != null) {
                                    T.s("网络错误");
                                } else {
                                    subscibeButton.setBackgroundResource(R.drawable.red_solid_bg);
                                    subscibeText.setText("已订阅");
                                    // The count is fetched again from the server instead of being
                                    // adjusted locally.
                                    showMemberCount();
                                }

                            }
                        });
                    } else {
                        final AVUser user = AVUser.getCurrentUser();
                        if (currentUser != null) {
                            final AVObject circle = AVObject.createWithoutData("CircleGroup", objID);
                            // Two queries on the relation class are joined with AVQuery.and, so
                            // only rows matching both this user and this circle are returned.
                            AVQuery<AVObject> q1 = new AVQuery<>("CircleGroup_UserRelation");
                            q1.whereEqualTo("user", user);
                            AVQuery<AVObject> q2 = new AVQuery<>("CircleGroup_UserRelation");
                            q2.whereEqualTo("group", circle);
                            AVQuery<AVObject> query = AVQuery.and(Arrays.asList(q1, q2));
                            query.findInBackground(new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if (e != null) {
                                        isRunning = false;
                                        T.s("网络错误");
                                    } else if (list == null || list.isEmpty()) {
                                        isRunning = false;
                                    } else {
                                        // Only the first match is deleted; if several rows exist,
                                        // the rest stay and showMemberCount still counts them.
                                        AVObject avObject = list.get(0);
                                        avObject.deleteInBackground(new DeleteCallback() {
                                            @Override
                                            public void done(AVException e) {
                                                isRunning = false;
                                                if (e != null) {
                                                    T.s("网络错误");
                                                } else {
                                                    subscibeButton
                                                            .setBackgroundResource(R.drawable.white_wireframe);
                                                    subscibeText.setText("订阅");
                                                    showMemberCount();
                                                }
                                            }
                                        });

                                    }
                                }
                            });
                        }

                    }
                }
            }
        });
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        header = (CircleImageView) findViewById(R.id.header);
        backDrop = (ImageView) findViewById(R.id.backdrop);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        subscibeButton = (LinearLayout) findViewById(R.id.ll_circle_subscibe);
        subscibeText = (TextView) findViewById(R.id.tv_subscibe);
        memberCount = (TextView) findViewById(R.id.tv_circle_member_count);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    /**
     * Starts two independent background requests: one for the circle itself and, for a logged-in
     * user, one for that user's relation row. Their callbacks can arrive in either order.
     */
    private void getDataFromCloud() {
        AVQuery<AVObject> query = new AVQuery<>("CircleGroup");
        // include makes the owner pointer come back as a full object, so its fields can be read
        // below without another fetch.
        query.include("owner");
        query.getInBackground(objID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // This returns silently when the circle is not found, the request fails or the
                // screen is already destroyed, where Glide refuses to load. No error is shown.
                if (avObject == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                AVObject owner = avObject.getAVObject("owner");
                if (owner != null) {
                    ownerObjectId = owner.getObjectId();
                    ownerIconUrl = owner.getString("icon");
                    ownerUsername = owner.getString("username");
                    String logo = owner.getString("icon");
                    Glide.with(CircleDetailsActivity.this)
                            .load(logo)
                            .centerCrop()
                            .into(header);
                }
                // The tabs are linked to the pager only after the circle loads; if the load fails
                // they stay unlinked.
                tabLayout.setupWithViewPager(viewPager);
                final String name = avObject.getString("name");
                // The button gets its listener only here, so it does nothing before the load. The
                // circle name is captured for TopicEditActivity.
                mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicEditActivity.start(CircleDetailsActivity.this, name);
                    }
                });
                String banner = avObject.getString("banner");
                // The banner is loaded with a blur of radius 15 and a 1000 ms cross-fade into the
                // backdrop.
                Glide.with(CircleDetailsActivity.this)
                        .load(banner+suffix)
                        .bitmapTransform(new BlurTransformation(CircleDetailsActivity.this, 15))
                        .crossFade(1000)
                        .into(backDrop);
                collapsingToolbarLayout.setTitle(name);
                // Before the load completes the count label has no click listener.
                memberCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemberActivity.start(CircleDetailsActivity.this, ownerObjectId, ownerIconUrl, ownerUsername, objID);
                    }
                });
            }
        });
        // For a logged-out user this query is skipped and showMemberCount is never called, so the
        // count is not fetched.
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            final AVObject circle = AVObject.createWithoutData("CircleGroup", objID);
            AVQuery<AVObject> q1 = new AVQuery<>("CircleGroup_UserRelation");
            q1.whereEqualTo("user", currentUser);
            AVQuery<AVObject> q2 = new AVQuery<>("CircleGroup_UserRelation");
            q2.whereEqualTo("group", circle);
            AVQuery<AVObject> relationQuery = AVQuery.and(Arrays.asList(q1, q2));
            relationQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e != null) {
                        T.s("网络错误");
                    } else {
                        // In both cases the count is fetched; a match also switches the button to
                        // its subscribed look.
                        if (list != null && list.size() != 0) {
                            subscibeButton.setBackgroundResource(R.drawable.red_solid_bg);
                            subscibeText.setText("已订阅");
                            showMemberCount();
                        } else {
                            showMemberCount();
                        }
                    }
                }
            });
        }

    }

    /**
     * Counts every relation row pointing at this circle, then writes and reveals the label; for
     * example, a count of 3 gives "有3位成员". It is called after the relation check and after each
     * subscribe or unsubscribe, so each call makes a new server round trip.
     */
    private void showMemberCount() {
        AVObject circle = AVObject.createWithoutData("CircleGroup", objID);
        AVQuery<AVObject> query = new AVQuery<>("CircleGroup_UserRelation");
        query.whereEqualTo("group", circle);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e != null) {
                    T.s("网络错误");
                } else {
                    memberCount.setText("有" + i + "位成员");
                    memberCount.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item opens MainSearchActivity instead of a settings screen.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, MainSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two tabs, newest and essence topics. Each fragment, new or restored, gets a reference
     * to this activity.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());
        // After a recreation the pager shows the fragments the manager restored (tagged
        // "android:switcher:<pager id>:<position>" by FragmentPagerAdapter), so those are set up.
        Fragment newest = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
        Fragment essence = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":1");
        // The cast expects position 0 to hold a NewestTopicFragment2. That holds only while the
        // addFragment order below stays the same.
        final NewestTopicFragment2 newestTopicFragment = newest != null ? (NewestTopicFragment2) newest : new NewestTopicFragment2();
        // Set on new and restored fragments alike, since a restored fragment was rebuilt by the
        // framework rather than created here.
        newestTopicFragment.activity = this;
        final EssenceTopicFragment2 essenceTopicFragment = essence != null ? (EssenceTopicFragment2) essence : new EssenceTopicFragment2();
        essenceTopicFragment.activity = this;
        // The call order fixes positions 0 and 1, which must match the tag lookups above.
        adapter.addFragment(newestTopicFragment, "最新话题");
        adapter.addFragment(essenceTopicFragment, "精品话题");
        viewPager.setAdapter(adapter);
        // verticalOffset is 0 when the app bar is fully expanded and negative while it collapses.
        // Refresh is enabled in both tabs only at 0, so an offset of -20 turns it off in both.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    newestTopicFragment.setRefreshEnable(true);
                    essenceTopicFragment.setRefreshEnable(true);
                } else {
                    newestTopicFragment.setRefreshEnable(false);
                    essenceTopicFragment.setRefreshEnable(false);
                }
            }
        });

    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so pager position i
     * maps to index i in both. FragmentPagerAdapter calls getItem only when its manager has no
     * fragment under that position's tag, so a restored fragment is reused rather than replaced.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<LazyFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Here every call happens before setAdapter. Adding later would change getCount without
         * telling the pager.
         */
        public void addFragment(LazyFragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


}
