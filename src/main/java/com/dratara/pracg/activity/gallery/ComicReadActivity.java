/*
 * Reader for the pictures already held by the shared ComicReadManager singleton, starting at the
 * index in the "p" extra. A ViewPager and a vertical RecyclerView both read the manager's data;
 * switchMode toggles between them and both track curPosition, which showPage renders as page
 * number and description. Reaching the last loaded picture triggers loadMore, which queries the
 * next 30 pictures by creation time, appends them to the manager and posts AlbumLoadmoreEvent.
 * Tag-mode changes, added tags, description edits and deletions all change the manager first, then
 * refresh both adapters.
 */
package com.dratara.pracg.activity.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.Entity.event.AlbumLoadmoreEvent;
import com.dratara.pracg.Entity.event.AlbumPicDeleteEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.LoginActivity;
import com.dratara.pracg.adapter.ComicReadPagerAdapter;
import com.dratara.pracg.adapter.ComicReadRecyclerAdapter;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.AlbumInfoEditDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读相册：ComicReadManager里已加载的图片，从extra "p"那张开始。可在翻页（ViewPager）和卷轴（RecyclerView）
 * 两种方式间切换，选择显示哪些字幕（无 / 作者 / 全部），相册允许时添加字幕；相册作者可编辑图片描述、删除图片。
 * 读到已加载的最后一张时再取30张，并以AlbumLoadmoreEvent告知相册页；删除以AlbumPicDeleteEvent告知。
 */
public class ComicReadActivity extends AppCompatActivity implements OnItemCLickListener {

    /**
     * Request code that onActivityResult checks; it refreshes only when this code comes back with
     * RESULT_OK.
     */
    private static final int EDIT_TAG_REQUEST = 123;
    /**
     * Page size for loadMore and for the hasMore estimate in onCreate, so it must match the album
     * page's own page size.
     */
    private static final int COUNT = 30;

    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.rl_top)
    RelativeLayout mRlTop;
    @BindView(R.id.ll_bottom)
    LinearLayout mLlBottom;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_page)
    TextView mTvPage;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;
    @BindView(R.id.tv_mode)
    TextView mTvMode;
    @BindView(R.id.tv_tag)
    TextView mTvTag;
    @BindView(R.id.tv_add_tag)
    TextView mTvAddTag;
    @BindView(R.id.tv_edit)
    TextView mTvEdit;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    private ComicReadManager mReadManager;
    private ComicReadPagerAdapter mPagerAdapter;
    private ComicReadRecyclerAdapter mRecyclerAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Index into the manager's data shared by both views; the pager listener, the scroll listener
     * and deletion all write it.
     */
    private int curPosition;
    /**
     * Stops overlapping loadMore queries and is cleared first in the callback, on errors too.
     */
    private boolean isLoading = false;
    /**
     * Whether another page may exist; set from the loaded count in onCreate and from each result
     * size in loadMore.
     */
    private boolean hasMore;

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, ComicReadActivity.class);
        intent.putExtra("p", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_read);
        ButterKnife.bind(this);
        StatusbarUtils.from(this).setTransparentStatusbar(true).process();

        mReadManager = ComicReadManager.getInstance();
        curPosition = getIntent().getIntExtra("p", 0);
        // 相册页按30张一页加载，已加载的是整页时后面可能还有
        hasMore = mReadManager.getDataCount() > 0 && mReadManager.getDataCount() % COUNT == 0;

        mTvTitle.setText(mReadManager.getAlbumName());
        // Compares the current user's objectId with the album author id, so logged-out users never
        // see edit or delete.
        boolean isOwner = AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(mReadManager.getAlbumAuthor());
        mTvEdit.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mTvDelete.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mTvAddTag.setVisibility(mReadManager.isCanAddTag() ? View.VISIBLE : View.GONE);
        // Tag mode lives in the manager, so the label starts from its current value rather than
        // from a default.
        showTagMode();

        mPagerAdapter = new ComicReadPagerAdapter(this, mViewpager, this);
        mViewpager.setAdapter(mPagerAdapter);
        // The adapter is set first so the start index has pages to select.
        mViewpager.setCurrentItem(curPosition);
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                showPage();
                // Selecting the last loaded page, for example index 29 of 30, asks for the next
                // page.
                if (position == mReadManager.getDataCount() - 1) {
                    loadMore();
                }
            }
        });

        mRecyclerAdapter = new ComicReadRecyclerAdapter(this, this);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerview.setLayoutManager(mLayoutManager);
        mRecyclerview.setAdapter(mRecyclerAdapter);
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = mLayoutManager.findFirstVisibleItemPosition();
                // Only the first visible row counts as current; NO_POSITION is skipped when no row
                // is laid out.
                if (first != RecyclerView.NO_POSITION && first != curPosition) {
                    curPosition = first;
                    showPage();
                }
                // canScrollVertically(1) returns false at the bottom of the list, so loadMore
                // runs; its guards drop the repeated calls that scrolling produces.
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });

        showPage();
        // Opening directly on the last loaded picture fires no page-selected event, so the check
        // is repeated here.
        if (curPosition == mReadManager.getDataCount() - 1) {
            loadMore();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_mode, R.id.tv_tag, R.id.tv_add_tag, R.id.tv_edit, R.id.tv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_mode:
                switchMode();
                break;
            case R.id.tv_tag:
                switchTagMode();
                break;
            case R.id.tv_add_tag:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Logged-out users go to login instead; the tag editor receives the index of
                    // the picture on screen.
                    EditTagActivity.start(this, curPosition);
                }
                break;
            case R.id.tv_edit:
                editDesp();
                break;
            case R.id.tv_delete:
                deletePic();
                break;
        }
    }

    /**
     * 点击图片显示或隐藏上下栏
     */
    @Override
    public void onClick(int position) {
        // Both bars take one visibility value derived from the top bar, which keeps them in step.
        int visibility = mRlTop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mRlTop.setVisibility(visibility);
        mLlBottom.setVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_TAG_REQUEST && resultCode == RESULT_OK) {
            // 刚加的字幕要看得到
            if (TextUtils.isEmpty(mReadManager.getCurTagAuthor())) {
                mReadManager.setCurTagAuthor("all");
                showTagMode();
            }
            // Both adapters redraw so the new tag appears in whichever view is visible.
            refresh();
        }
    }

    private void showPage() {
        // Returns without touching the labels when curPosition lies beyond the loaded data.
        if (curPosition >= mReadManager.getDataCount()) {
            return;
        }
        // The total is the larger of the album's stored count and the loaded count. For example, a
        // stored count of 50 with 60 loaded shows "n/60".
        int all = Math.max(mReadManager.getAllPicCount(), mReadManager.getDataCount());
        mTvPage.setText((curPosition + 1) + "/" + all);
        mTvDesp.setText(mReadManager.getData(curPosition).getPicname());
    }

    private void refresh() {
        mPagerAdapter.notifyDataSetChanged();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void switchMode() {
        if (mViewpager.getVisibility() == View.VISIBLE) {
            mViewpager.setVisibility(View.GONE);
            mRecyclerview.setVisibility(View.VISIBLE);
            // curPosition is carried over so the other view opens on the same picture.
            mLayoutManager.scrollToPositionWithOffset(curPosition, 0);
            mTvMode.setText("翻页");
        } else {
            mRecyclerview.setVisibility(View.GONE);
            mViewpager.setVisibility(View.VISIBLE);
            // Passing false skips the page animation when returning to the pager.
            mViewpager.setCurrentItem(curPosition, false);
            mTvMode.setText("卷轴");
        }
    }

    /**
     * 字幕依次切换：无 -> 作者 -> 全部 -> 无
     */
    private void switchTagMode() {
        String cur = mReadManager.getCurTagAuthor();
        if (TextUtils.isEmpty(cur)) {
            // An empty value means no tags, the author mode is stored as the album author's id,
            // and "all" is a literal marker.
            mReadManager.setCurTagAuthor(mReadManager.getAlbumAuthor());
        } else if (cur.equals("all")) {
            mReadManager.setCurTagAuthor("");
        } else {
            mReadManager.setCurTagAuthor("all");
        }
        showTagMode();
        refresh();
    }

    private void showTagMode() {
        String cur = mReadManager.getCurTagAuthor();
        if (TextUtils.isEmpty(cur)) {
            mTvTag.setText("字幕：无");
        } else if (cur.equals("all")) {
            mTvTag.setText("字幕：全部");
        } else {
            mTvTag.setText("字幕：作者");
        }
    }

    private void loadMore() {
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;
        // Builds the next-page query: this album's pictures, oldest first, skipping as many as are
        // loaded. For example, 30 loaded gives skip 30 and limit 30.
        AVQuery<AVObject> query = new AVQuery<>("CircleAlbumPic");
        query.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", mReadManager.getAlbumId()));
        query.orderByAscending("createdAt");
        query.skip(mReadManager.getDataCount());
        query.limit(COUNT);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                isLoading = false;
                if (e != null) {
                    // On error hasMore is left unchanged, so a later page change or scroll tries
                    // again.
                    T.l(e.getMessage());
                    return;
                }
                List<ComicAlbumEntity> datas = new ArrayList<>();
                for (AVObject avObject : list) {
                    ComicAlbumEntity entity = new ComicAlbumEntity();
                    entity.setHeight(avObject.getInt("height"));
                    entity.setWidth(avObject.getInt("width"));
                    entity.setImgurl(avObject.getString("img"));
                    entity.setPicname(avObject.getString("description"));
                    entity.setId(avObject.getObjectId());
                    datas.add(entity);
                }
                mReadManager.addData(datas);
                // A short page marks the end: 30 results keep hasMore true, while 12 set it to
                // false.
                hasMore = list.size() >= COUNT;
                refresh();
                showPage();
                // The event carries only hasMore; the pictures themselves are shared through the
                // manager.
                EventBus.getDefault().post(new AlbumLoadmoreEvent(hasMore));
            }
        });
    }

    private void editDesp() {
        // The entity is captured now, so a save that finishes after the user has paged on still
        // updates the right picture.
        final ComicAlbumEntity entity = mReadManager.getData(curPosition);
        new AlbumInfoEditDialog(this, AlbumInfoEditDialog.Type.PicDesp, entity.getId(), entity.getPicname())
                .setSaveCallback(new AlbumInfoEditDialog.MySaveCallback() {
                    @Override
                    public void onSuccess(String id, String content) {
                        // Changes the shared entity in place, so both adapters show the new text
                        // on their next bind.
                        entity.setPicname(content);
                        showPage();
                    }

                    @Override
                    public void onFailed(String message) {
                        T.s(message);
                    }
                }).show();
    }

    private void deletePic() {
        new AlertDialog.Builder(this)
                .setTitle("删除图片")
                .setMessage("确定要删除这张图片吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position and id are copied before the async delete because curPosition
                        // can change while it runs.
                        final int position = curPosition;
                        final String picId = mReadManager.getData(position).getId();
                        AVObject.createWithoutData("CircleAlbumPic", picId).deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e != null) {
                                    T.s("删除失败");
                                    return;
                                }
                                // Runs only after the picture object is deleted; updating the sort
                                // list is a separate request.
                                removeFromSort(picId);
                                mReadManager.remove(position);
                                // Keeps the stored total in step for the page label, for example
                                // 50 becomes 49.
                                mReadManager.setAllPicCount(mReadManager.getAllPicCount() - 1);
                                EventBus.getDefault().post(new AlbumPicDeleteEvent(position));
                                // Deleting the last remaining picture closes the reader.
                                if (mReadManager.getDataCount() == 0) {
                                    finish();
                                    return;
                                }
                                // Stays on the same index, which now holds the next picture, or
                                // steps back when the last one was deleted. For example, deleting
                                // index 9 of 10 leaves 9 items and moves to index 8.
                                curPosition = Math.min(position, mReadManager.getDataCount() - 1);
                                refresh();
                                // The pager is repositioned even in scroll mode, so switching back
                                // lands on the right picture.
                                mViewpager.setCurrentItem(curPosition, false);
                                showPage();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 相册的图片顺序pic_sort里去掉已删除的图片
     */
    private void removeFromSort(final String picId) {
        AVObject.createWithoutData("CircleAlbumClass", mReadManager.getAlbumId()).fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject album, AVException e) {
                if (e == null && album != null && album.getList("pic_sort") != null) {
                    // Copies into a new mutable list before removing; remove(Object) drops only
                    // the first matching id.
                    List<Object> ids = new ArrayList<Object>(album.getList("pic_sort"));
                    ids.remove(picId);
                    // Writes the shortened order back in a background save.
                    album.put("pic_sort", ids);
                    album.saveInBackground();
                }
            }
        });
    }
}
