/*
 * Lets the user pick a person and hands the choice back to the caller as a result Intent with "id"
 * and "name" extras. Two panels share the screen: a friends list filled from FriendsManager with a
 * letter index, and a search panel that pages through the "_User" table by username. The search
 * button swaps which panel is visible. The confirm button or the keyboard's search action stores
 * the text and starts a pull refresh, whose listener runs doSearch. A ContactItemClickEvent sets
 * the result and finishes the activity, and a MemberLetterEvent scrolls the friends list to that
 * letter.
 */
package com.dratara.pracg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.SearchUserAdapter;
import com.dratara.pracg.chat.adapter.ContactsAdapter;
import com.dratara.pracg.chat.event.ContactItemClickEvent;
import com.dratara.pracg.chat.event.MemberLetterEvent;
import com.dratara.pracg.chat.friends.FriendsManager;
import com.dratara.pracg.chat.model.LeanchatUser;
import com.dratara.pracg.chat.view.LetterView;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 输入@之后出现的用户建议列表
 */
public class AtUserSuggestionActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    FrameLayout mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycerview)
    RecyclerView mRecycerview;
    @BindView(R.id.letterview)
    LetterView mLetterview;
    @BindView(R.id.contact_container)
    RelativeLayout mContactContainer;
    @BindView(R.id.search_recyclerview)
    PullToRefreshRecyclerView mSearchRecyclerview;
    @BindView(R.id.editText)
    EditText mEditText;
    @BindView(R.id.btn_confirm_search)
    AppCompatButton mBtnConfirmSearch;
    @BindView(R.id.search_container)
    LinearLayout mSearchContainer;
    @BindView(R.id.activity_at_user_suggestion)
    LinearLayout mActivityAtUserSuggestion;
    @BindView(R.id.iv_search)
    ImageView mIvSearch;
    @BindView(R.id.btn_search)
    FrameLayout mBtnSearch;
    private ContactsAdapter itemAdapter;
    private SearchUserAdapter mSearchUserAdapter;
    /**
     * Kept as a field because the MemberLetterEvent handler scrolls through it.
     */
    LinearLayoutManager layoutManager;
    /**
     * Set only from non-empty input; doSearch reads it for every page.
     */
    private String searchText;
    /**
     * Zero-based page index. A pull-down resets it to 0, a pull-up raises it by one, and a failed
     * query steps it back.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user_suggestion);
        ButterKnife.bind(this);
        // Registered so the two onEvent handlers receive contact clicks and letter taps; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(this);
        mRecycerview.setLayoutManager(layoutManager);

        mSearchRecyclerview.getRefreshableView().setLayoutManager(new LinearLayoutManager(AtUserSuggestionActivity.this, LinearLayoutManager.VERTICAL, false));

        mSearchUserAdapter = new SearchUserAdapter(this);
        mSearchRecyclerview.getRefreshableView().setAdapter(mSearchUserAdapter);

        itemAdapter = new ContactsAdapter();
        mRecycerview.setAdapter(itemAdapter);

        // Passes false as isforce to fetchFriends.
        getMembers(false);

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown decides the direction. Opening the search panel hides the friends list
                // and shows a close icon; closing it does the reverse.
                if (mSearchContainer.isShown()) {
                    mIvSearch.setImageResource(R.drawable.sousuo);
                    mSearchContainer.setVisibility(View.GONE);
                    mContactContainer.setVisibility(View.VISIBLE);
                } else {
                    mIvSearch.setImageResource(R.drawable.ic_close_red_24dp);
                    mSearchContainer.setVisibility(View.VISIBLE);
                    mContactContainer.setVisibility(View.GONE);
                }
            }
        });

        mBtnConfirmSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, so searchText keeps its last value and no refresh
                // starts.
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    searchText = mEditText.getText().toString();
                    mSearchRecyclerview.doPullRefreshing(true, 20);
                }
            }
        });

        mSearchRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A new search starts again from the first page.
                page = 0;
                doSearch();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up asks for the next page; the done callback steps the page back if the
                // query fails.
                page++;
                doSearch();
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every branch returns false, so the editor action is not reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(mEditText.getText().toString())) {
                        return false;
                    } else {
                        searchText = mEditText.getText().toString();
                        mSearchRecyclerview.doPullRefreshing(true, 20);
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void doSearch() {
        // With no search text, the refresh indicator is stopped and no query is sent.
        if (TextUtils.isEmpty(searchText)) {
            mSearchRecyclerview.onPullDownRefreshComplete();
        } else {
            // Each page holds 20 users, newest updatedAt first, whose username contains the text.
            // For example, page 2 skips 40 rows and returns rows 41 to 60.
            AVQuery<AVObject> avQuery = new AVQuery<>("_User");
            avQuery.whereContains("username", searchText);
            avQuery.orderByDescending("updatedAt");
            avQuery.limit(20);
            avQuery.skip(page * 20);
            avQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Stops the refresh indicator on every response, whether it succeeds or fails.
                    mSearchRecyclerview.onPullDownRefreshComplete();
                    if (e == null) {
                        // An empty result only sets the adapter's no-data flag; the shown list and
                        // the pull-load setting stay as they were.
                        if (list.size() == 0) {
                           mSearchUserAdapter.setNoData(true);
                        } else {
                            // A full page of 20 may mean more rows exist, so pull-up is enabled. A
                            // shorter page is taken as the last one.
                            if (list.size() >= 20) {
                                mSearchRecyclerview.setPullLoadEnabled(true);
                            } else {
                                mSearchRecyclerview.setPullLoadEnabled(false);
                            }
                            // Page 0 replaces the adapter's list, and later pages are appended to
                            // it.
                            if (page == 0) {
                                mSearchUserAdapter.setUserlist(list);
                            } else {
                                mSearchUserAdapter.setMore(list);
                            }
                        }
                    } else if (page > 0) {
                        // Undoes the increment from onPullUpToLoad, so the next pull-up asks for
                        // the same page again.
                        page--;
                    }
                }
            });
        }
    }

    private void getMembers(boolean isforce) {
        FriendsManager.fetchFriends(isforce, new FindCallback<LeanchatUser>() {
            @Override
            public void done(List<LeanchatUser> friends, AVException e) {
                itemAdapter.setUserList(friends);
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the custom exit animation on every finish, including the one after a contact is
        // chosen.
        overridePendingTransition(R.anim.scale_return, R.anim.push_left_out);
    }

    @Subscribe
    public void onEvent(ContactItemClickEvent event) {
        // Returns the chosen member's id and name under "id" and "name", with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("id", event.getMemberId());
        intent.putExtra("name", event.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe
    public void onEvent(MemberLetterEvent event) {
        // The letter is lowercased before the lookup, so the event letter 'B' looks up the key
        // 'b'.
        Character targetChar = Character.toLowerCase(event.letter);
        if (itemAdapter.getIndexMap().containsKey(targetChar)) {
            int pos = itemAdapter.getIndexMap().get(targetChar);
            // A position of 0, or one at or past the item count, is ignored. Otherwise the row
            // after it is scrolled to the top with offset 0.
            if (pos > 0 && pos < itemAdapter.getItemCount()) {
                layoutManager.scrollToPositionWithOffset(pos + 1, 0);
            }
        }
    }

}
