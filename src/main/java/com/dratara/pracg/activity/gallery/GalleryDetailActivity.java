/*
 * Shows the pictures of one album in a three-column grid with pull-down refresh and pull-up
 * paging. init reads the album id and name from the launching intent, then initAdapter fetches the
 * album record to decide whether the signed-in user owns it. The owner gets the adapter with an
 * upload entry and other viewers get the plain adapter. Only after that fetch is the refresh
 * listener attached and a first refresh requested, so getData and getMore always write into the
 * adapter already chosen, sharing page, count and isCurrentUser. Picking an image from the upload
 * entry leads through onActivityResult to UploadGalleryActivity with this album's id.
 */
package com.dratara.pracg.activity.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.GalleryDetailAdapter;
import com.dratara.pracg.adapter.WikiGalleryDetailAdapter;
import com.dratara.pracg.utils.StatusbarUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import java.util.Arrays;
import java.util.List;

/**
 * 查看相册ACTIVITY
 */
public class GalleryDetailActivity extends AppCompatActivity {
    /**
     * Request code that ties the image-pick intent started by the upload click to the check in
     * onActivityResult.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private GalleryDetailAdapter mAdapter;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.ptrrecyclerview)
    PullToRefreshRecyclerView mPtrrecyclerview;
    private String id; //相册ID
    private String name; //相册名称
    /**
     * Zero-based page index; getMore skips count * page rows, so with page 2 and count 30 it skips
     * 60 rows.
     */
    private int page = 0;
    /**
     * Page size, and also the threshold for ending paging: a result shorter than this means no
     * more rows remain.
     */
    private int count = 30;
    private WikiGalleryDetailAdapter mWikiGalleryDetailAdapter;
    /**
     * Stays false until the album fetch in initAdapter completes, and selects which adapter both
     * getData and getMore fill.
     */
    private boolean isCurrentUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化关键数据
     */
    private void init() {
        // Both extras use the keys written by start(); getStringExtra gives null when a key is
        // missing.
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        mTvTitle.setText(name);
        StatusbarUtils.from(this).setLightStatusBar(true).process();
        // Both adapters are built up front, but initAdapter attaches only one of them.
        mAdapter = new GalleryDetailAdapter(this);
        mWikiGalleryDetailAdapter = new WikiGalleryDetailAdapter(this);
        // The upload entry opens the system picker for any image type; the picked image comes back
        // in onActivityResult.
        mWikiGalleryDetailAdapter.setUploadClickListener(new WikiGalleryDetailAdapter.OnUploadClickListener() {
            @Override
            public void onClick() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, CODE_GALLERY_REQUEST);
            }
        });
        mPtrrecyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 3));
        // Pull-up starts enabled; getData and getMore switch it off when a page comes back short.
        mPtrrecyclerview.setPullLoadEnabled(true);
        initAdapter();
    }

    private void initAdapter() {
        // The pointer carries only the objectId; fetchInBackground loads the fields, including the
        // "user" pointer read below.
        AVObject avObject = AVObject.createWithoutData("AlbumClass",id);
        avObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // A null result, as after a failed fetch, leaves the viewer treated as not the
                // owner.
                if(avObject!=null) {
                    // The owner is the album's "user" pointer compared by objectId with the
                    // signed-in user; a signed-out viewer is not the owner.
                    if(AVUser.getCurrentUser() != null && avObject.getAVObject("user").getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        isCurrentUser = true;
                    } else {
                        isCurrentUser = false;
                    }
                } else {
                    isCurrentUser = false;
                }

                // The adapter is chosen once here, and the later data callbacks branch on the same
                // flag so they fill the attached adapter.
                if (!isCurrentUser) {
                    mPtrrecyclerview.getRefreshableView().setAdapter(mAdapter);
                } else {
                    mPtrrecyclerview.getRefreshableView().setAdapter(mWikiGalleryDetailAdapter);
                }
                // The first load is requested here rather than in init, so pictures only load once
                // ownership and the adapter are settled; the listener set just below is what runs
                // getData and getMore.
                mPtrrecyclerview.doPullRefreshing(true, 200);
                mPtrrecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                        getData();
                    }

                    @Override
                    public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                        // The page is advanced before querying; getMore steps it back on failure
                        // so the next pull-up asks for the same page again.
                        page++;
                        getMore();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick, or any other request code, does nothing.
        if (requestCode == CODE_GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, UploadGalleryActivity.class);
            intent.putExtra("id",id);
            // The picked image's URI travels as the intent data and the album id as an extra, so
            // the upload targets this album.
            intent.setData(data.getData());
            startActivity(intent);
        }
    }

    /**
     * 获取更多数据
     */
    private void getMore() {
        // The same query as getData (pictures of this album, newest updatedAt first, only url and
        // name) with an offset added.
        AVQuery<AVObject> query = new AVQuery<>("AlbumPic");
        query.whereEqualTo("albumclass", AVObject.createWithoutData("AlbumClass", id));
        query.limit(count);
        // For example page 1 with count 30 skips the first 30 rows and returns rows 31 to 60.
        query.skip(count * page);
        query.orderByDescending("updatedAt");
        query.selectKeys(Arrays.asList("url", "name"));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (!isCurrentUser) {
                        mAdapter.setMore(list);
                    } else {
                        mWikiGalleryDetailAdapter.setMore(list);
                    }
                    // A short page means the end was reached; for example 12 rows of 30 disables
                    // further pull-up.
                    if (list.size() < count) {
                        mPtrrecyclerview.setPullLoadEnabled(false);
                    }
                } else {
                    // Undoes the increment made before the call, keeping page equal to the last
                    // page that loaded.
                    page--;
                    T.s(e.getMessage());
                }
                // Ends the pull-up indicator on both success and failure.
                mPtrrecyclerview.onPullUpLoadComplete();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Resets paging so the next pull-up after a refresh asks for page 1.
        page = 0;
        AVQuery<AVObject> query = new AVQuery<>("AlbumPic");
        query.whereEqualTo("albumclass", AVObject.createWithoutData("AlbumClass", id));
        query.limit(count);
        query.orderByDescending("updatedAt");
        query.selectKeys(Arrays.asList("url", "name"));
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (!isCurrentUser) {
                        mAdapter.setData(list);
                    } else {
                        mWikiGalleryDetailAdapter.setData(list);
                    }
                    // Pull-up is switched back on for a full page because an earlier short page in
                    // getMore may have turned it off.
                    if (list.size() < count) {
                        mPtrrecyclerview.setPullLoadEnabled(false);
                    } else {
                        mPtrrecyclerview.setPullLoadEnabled(true);
                    }
                } else {
                    T.s(e.getMessage());
                }
                // Ends the pull-down indicator on both success and failure.
                mPtrrecyclerview.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * ACTIVITY入口
     */
    public static void start(Context context, String id, String name) {
        // The "id" and "name" keys must match those init reads.
        Intent intent = new Intent(context, GalleryDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
