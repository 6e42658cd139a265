/*
 * Shows one album's pictures in a three-column pull-to-refresh grid under a collapsing toolbar
 * with a blurred cover backdrop. The album's owner can also upload pictures, change the cover,
 * sort pictures and edit the album, and any signed-in user can collect or share it. onCreate binds
 * the views, registers with EventBus and runs init. init reads the intent extras, resets the
 * shared ComicReadManager, fetches the album record and starts the first pull-down refresh.
 * getData then appends each page to the manager and notifies the adapter. The page counter is
 * shared by the refresh listener, getData's error paths and AlbumLoadmoreEvent, and flags set by
 * EventBus handlers are acted on in onResume.
 */
package com.dratara.pracg.activity.gallery.mygallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.LoadConfig;
import com.dornevo.picselector.OnPicSelectedResult;
import com.dornevo.picselector.PicSelector;
import com.dornevo.picselector.PicassoImageLoader;
import com.dratara.pracg.R;
import com.dratara.pracg.Entity.AlbumPicEntity;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.Entity.event.AlbumDeleteEvent;
import com.dratara.pracg.Entity.event.AlbumInfoChangeEvent;
import com.dratara.pracg.Entity.event.AlbumLoadmoreEvent;
import com.dratara.pracg.Entity.event.AlbumPicCountChangeEvent;
import com.dratara.pracg.Entity.event.AlbumPicDeleteEvent;
import com.dratara.pracg.activity.gallery.GalleyConfigActivity;
import com.dratara.pracg.activity.gallery.PicSortActivity;
import com.dratara.pracg.adapter.MyGalleryDetailAdapter;
import com.dratara.pracg.utils.ClientUtils;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.ShareUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.AlbumDespDialog;
import com.dratara.pracg.views.UploadDialog;
import com.dratara.pracg.views.pullrefresh.PullToRefreshBase;
import com.dratara.pracg.views.pullrefresh.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;

public class MyGalleryDetailActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.recycerview)
    PullToRefreshRecyclerView mRecycerview;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;
    @BindView(R.id.backdrop)
    ImageView mBackdrop;
    @BindView(R.id.main_content)
    CoordinatorLayout mMainContent;
    @BindView(R.id.tv_desp)
    TextView mTvDesp;

    /**
     * objectId of the album in CircleAlbumClass; used by every query here, by share and in the
     * events posted to other subscribers.
     */
    private String id;
    private String name;
    private String cover;
    /**
     * Passed back in every AlbumPicCountChangeEvent; it is 0 when the activity is opened through
     * the id-only start overload, because getIntExtra falls back to 0.
     */
    private int positionInAdapter;
    /**
     * True unless the album belongs to the signed-in user. It starts from the intent extra
     * (default true) and is recomputed once the album record arrives; the menu and the adapter
     * read it.
     */
    private boolean isOther = true;
    private ComicReadManager mReadManager;
    private MyGalleryDetailAdapter mAdapter;
    private View mFootview;
    /**
     * Zero-based page index. Pull-down resets it to 0, pull-up increments it before loading, and
     * getData's failure paths step it back.
     */
    private int page = 0;
    /**
     * Page size for both loaders; a page holding fewer rows than this marks the end of the album.
     */
    private int count = 30;
    /**
     * Set by AlbumInfoChangeEvent and consumed by onResume, which refetches the album's cover,
     * description and name.
     */
    private boolean isCoverChanged = false;
    /**
     * Set by AlbumDeleteEvent; the next onResume closes this screen.
     */
    private boolean isDelete = false;

    /**
     * Query string appended to every cover URL before Glide loads it into the blurred backdrop.
     */
    private String suffix = "?imageView/1/w/200/h/200/q/50/format/png";
    /**
     * Whether a CircleAlbumRelation row links the current user to this album; it picks the star
     * item's label and whether collect() adds or removes the row.
     */
    private boolean isCollect = false;
    /**
     * Filled when the album record loads; until then share() builds its title with an empty
     * author.
     */
    private String authorName = "";

    /**
     * Request code matched in onActivityResult after PicSortActivity returns.
     */
    private int SORT_REQUEST = 122;
    private int CONFIG_REQUEST = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery_detail);
        ButterKnife.bind(this);
        // Registration must stay in place until onDestroy so the onEvent handlers below receive
        // posts while this screen is in the back stack.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only sets a flag; the refetch runs in onResume when this screen comes to the front.
     * uploadCover posts this event too, so this activity also refreshes itself afterwards.
     */
    public void onEvent(AlbumInfoChangeEvent event) {
        isCoverChanged = true;
    }

    public void onEvent(AlbumDeleteEvent event) {
        isDelete = true;
    }

    /**
     * Mirrors getData's end-of-page handling: pull-up stays on while more can load, otherwise it
     * is disabled and the no-data footer is added. page is advanced so the next pull-up asks for
     * the following page.
     */
    public void onEvent(final AlbumLoadmoreEvent event) {
        if (event.canLoadmore) {
            mRecycerview.setPullLoadEnabled(true);
        }else{
            mRecycerview.setPullLoadEnabled(false);
            mAdapter.addFootView(mFootview);
        }
        mAdapter.notifyDataSetChanged();
        page++;

    }

    public void onEvent(AlbumPicDeleteEvent event) {
        // Removes the grid item at the event's position, then forwards a count change tagged with
        // this album's list position and id.
        mAdapter.notifyItemRemoved(event.position);
        T.l("positionInAdapter:" + positionInAdapter);
        EventBus.getDefault().post(new AlbumPicCountChangeEvent(positionInAdapter, id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A deleted album ends this screen, but the method continues, so a pending cover refetch
        // is still started.
        if (isDelete) {
            finish();
        }
        if (isCoverChanged) {
            // Fetches the album by id and, on success, updates the cover, backdrop, description
            // and title; errors are ignored.
            AVObject albumObject = AVObject.createWithoutData("CircleAlbumClass", id);
            albumObject.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null){
                        cover = avObject.getString("cover");
                        Glide.with(MyGalleryDetailActivity.this).load(cover + suffix).bitmapTransform(new BlurTransformation(MyGalleryDetailActivity.this, 10)).crossFade(1000).into(mBackdrop);
                        mTvDesp.setText(avObject.getString("description"));
                        name = avObject.getString("name");
                        mCollapsingToolbar.setTitle(name);
                    }
                }
            });
            // Cleared right after the fetch is issued, not in the callback, so a failed fetch is
            // not retried on the next resume.
            isCoverChanged = false;
        }
    }

    /**
     * Order matters: the intent extras are read first, then the manager is reset and given this
     * album, then the views, adapter and refresh listener are wired. Last, the first refresh is
     * triggered.
     */
    private void init() {
        //获取参数
        name = getIntent().getStringExtra("name");
        cover = getIntent().getStringExtra("cover");
        id = getIntent().getStringExtra("id");
        positionInAdapter = getIntent().getIntExtra("position", 0);
        isOther = getIntent().getBooleanExtra("isOther", true);

        mReadManager = ComicReadManager.getInstance();
        //开始阅读之前对manager初始化
        mReadManager.reset();
        if (!TextUtils.isEmpty(name)) {
            mCollapsingToolbar.setTitle(name);
            mReadManager.setAlbumName(name);
        }
        // Set even when id is null, which happens if the caller passed no id extra.
        mReadManager.setAlbumId(id);
        // PicSelector is configured globally here, with up to 12 pictures per multi-select;
        // uploadImage and uploadCover depend on this having run.
        LoadConfig config = new LoadConfig.Builder(this)
                .setImageLoader(new PicassoImageLoader())
                .setMaxMutiSelectCount(12).build();
        PicSelector.init(config);
        setSupportActionBar(mToolbar);
        AVQuery<AVObject> avQuery = new AVQuery<>("CircleAlbumClass");
        // include("user") makes the server return the full user object, so getAVUser("user") below
        // has a username and objectId instead of a bare pointer.
        avQuery.include("user");
        avQuery.whereEqualTo("objectId", id);
        avQuery.getFirstInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null && avObject != null) {
                    // On success the shared manager receives the album name, the author's id and
                    // name, and the total picture count, and its current tag author is reset to
                    // empty.
                    name = avObject.getString("name");
                    authorName = avObject.getAVUser("user").getUsername();
                    mCollapsingToolbar.setTitle(name);

                    mReadManager.setAlbumName(name);
                    mReadManager.setAlbumAuthor(avObject.getAVUser("user").getObjectId());
                    mReadManager.setAlbumAuthorName(authorName);
                    mReadManager.setCurTagAuthor("");
                    mReadManager.setAllPicCount(avObject.getInt("piccount"));

                    // The album is the viewer's own only when someone is signed in and the owner's
                    // objectId equals the current user's; any other case, including no signed-in
                    // user, marks it as someone else's.
                    if (AVUser.getCurrentUser() != null && avObject.getAVUser("user").getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
                        isOther = false;
                    }else{
                        isOther = true;
                    }

                    final String desp = avObject.getString("description");
                    // The description view gets text and a tap handler only when the description
                    // is non-empty; tapping opens it in an AlbumDespDialog.
                    if (!TextUtils.isEmpty(desp)) {
                        mTvDesp.setText(desp);
                        mTvDesp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlbumDespDialog dialog = new AlbumDespDialog(MyGalleryDetailActivity.this, desp);
                                dialog.show();
                            }
                        });
                    }

                    // Adding tags is allowed only when the album's insert field equals 1; any
                    // other value turns it off.
                    if (avObject.getInt("insert") == 1){
                        mReadManager.setCanAddTag(true);
                    }else {
                        mReadManager.setCanAddTag(false);
                    }

                    // The server's cover replaces the intent's cover only when the intent supplied
                    // one; otherwise getData later falls back to the first picture.
                    if (!TextUtils.isEmpty(cover)) {
                        cover = avObject.getString("cover");
                        Glide.with(MyGalleryDetailActivity.this).load(cover + suffix).bitmapTransform(new BlurTransformation(MyGalleryDetailActivity.this, 10)).crossFade(1000).into(mBackdrop);
                    }
                }else{
                    // Shows an error toast and ends the refresh indicator started at the end of
                    // init.
                    T.s("该相册不存在或已被隐藏");
                    mRecycerview.onPullDownRefreshComplete();
                }
            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGalleryDetailActivity.this.finish();
            }
        });

        // Swaps the toolbar's up arrow; tapping it runs the navigation listener above, which
        // finishes the activity.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.fanhui_2);

        // Shows the intent's cover right away, before the album fetch returns.
        if (!TextUtils.isEmpty(cover))
            Glide.with(this).load(cover + suffix).bitmapTransform(new BlurTransformation(this, 10)).crossFade(1000).into(mBackdrop);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Each grid cell is a third of the screen width to match the three-column layout; for
        // example, 1080 px gives 360 px cells.
        mAdapter = new MyGalleryDetailAdapter(this, width / 3, isOther);

        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Pull-down refresh is enabled only while the app bar is fully expanded (offset
                // 0); any collapse gives a negative offset and disables it.
                if (verticalOffset >= 0) {
                    mRecycerview.setPullRefreshEnabled(true);
                } else {
                    mRecycerview.setPullRefreshEnabled(false);
                }
            }
        });
        // Inflated once with no parent; getData or AlbumLoadmoreEvent adds it to the adapter once
        // the last page is reached.
        mFootview = LayoutInflater.from(this).inflate(R.layout.nodata_footview, null, false);
        mRecycerview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 3));
        mRecycerview.setPullLoadEnabled(true);
        mRecycerview.getRefreshableView().setAdapter(mAdapter);
        // Starts the first load programmatically; it runs through the pull-down branch of the
        // listener set just below.
        mRecycerview.doPullRefreshing(true, 20);
        mRecycerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Refresh starts from page 0 and empties the manager, then notifies the adapter so
                // the grid clears before getData appends the first page again.
                page = 0;
                mReadManager.clearData();
                mAdapter.notifyDataSetChanged();
                getData();
            }

            @Override
            public void onPullUpToLoad(PullToRefreshBase<RecyclerView> refreshView) {
                // The page advances before the request; if getData fails, its error callbacks step
                // it back.
                page++;
                getData();
            }
        });

        //查询相册是不是收藏
        if (AVUser.getCurrentUser() != null) {
            // The two queries are combined with AND, so only relation rows matching both this user
            // and this album are returned; any match counts as collected.
            AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
            AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
            q1.whereEqualTo("user", AVUser.getCurrentUser());
            q2.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", id));
            List<AVQuery<AVObject>> list = new ArrayList<>();
            list.add(q1);
            list.add(q2);
            AVQuery<AVObject> query4 = AVQuery.and(list);
            query4.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // Only updates the flag; the menu picks up the change the next time
                    // onPrepareOptionsMenu runs.
                    if (e == null && list.size() > 0) {
                        isCollect = true;
                    } else {
                        isCollect = false;
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!isOther) {
            getMenuInflater().inflate(R.menu.my_gallery_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.other_gallery_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare so item visibility follows sign-in state, ownership
        // and isCollect.
        menu.clear();
        if (AVUser.getCurrentUser() != null) {
            // Upload is the only item kept on the toolbar itself; cover, sort and edit go to the
            // overflow and appear only for the owner.
            if (!isOther) {
                menu.add(0, R.id.action_upload, 1, "上传图片").setIcon(R.drawable.ic_file_upload_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.add(1, R.id.action_cover, 1, "上传封面").setIcon(R.drawable.ic_photo_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                menu.add(1, R.id.action_sort_pic, 1, "图片排序").setIcon(R.drawable.ic_sort_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(1, R.id.action_edit, 1, "编辑相册信息").setIcon(R.drawable.ic_create_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            menu.add(1, R.id.action_share, 1, "分享").setIcon(R.drawable.ic_share_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            // Shows one star item whose label depends on isCollect; both labels share the same id,
            // so onOptionsItemSelected calls collect() either way.
            if (isCollect) {
                menu.add(1, R.id.action_star, 1, "取消收藏").setIcon(R.drawable.ic_favorite_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }else {
                menu.add(1, R.id.action_star, 1, "收藏相册").setIcon(R.drawable.ic_favorite_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

        }else{
            // Signed-out users get only the share item.
            menu.add(1, R.id.action_share, 1, "分享").setIcon(R.drawable.ic_share_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }


        if (menu != null) {
            // Calls MenuBuilder's setOptionalIconsVisible through reflection so overflow items
            // show their icons; any failure is swallowed and the menu appears without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {

                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This local shadows the album id field, so this.id is used where the album is meant.
        int id = item.getItemId();
        if (id == R.id.action_upload) {
            // Upload and edit return true here; the other branches fall through and return the
            // superclass result.
            uploadImage();
            return true;
        } else if (id == R.id.action_edit) {
            GalleyConfigActivity.start(this, this.id, name);
            return true;
        } else if (id == R.id.action_cover) {

            uploadCover();
        } else if (id == R.id.action_star) {
            collect();
        } else if (id == R.id.action_sort_pic) {
            // The sort screen's OK result is handled in onActivityResult by refreshing the grid.
            startActivityForResult(new Intent(this, PicSortActivity.class), SORT_REQUEST);
        } else if (id == R.id.action_share) {
            share();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each picked file is compressed by Luban on the io scheduler, uploaded as an AVFile with
     * width and height metadata, and then set as the album's cover. The result is delivered on the
     * main thread; every failure becomes a Throwable whose message onError shows as a toast.
     */
    private void uploadCover() {
        PicSelector.openSelector(321, new OnPicSelectedResult() {
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }

            @Override
            public void onHanlderSuccess(int reqeustCode, final List<PicInfo> resultList) {
                // Nothing happens for an empty selection, and no progress dialog is shown.
                if (resultList.size() > 0) {
                    final ProgressDialog dialog = new ProgressDialog(MyGalleryDetailActivity.this);
                    dialog.setMessage("正在上传");
                    dialog.show();
                    Observable.from(resultList)
                            .subscribeOn(Schedulers.io())
                            .flatMap(new Func1<PicInfo, Observable<File>>() {
                                @Override
                                public Observable<File> call(PicInfo picInfo) {
                                    // Compression runs off the main thread because of
                                    // subscribeOn(Schedulers.io()) above; putGear(3) selects
                                    // Luban's compression level.
                                    return Luban.get(MyGalleryDetailActivity.this).load(new File(picInfo.getPhotoPath())).putGear(3).asObservable();
                                }
                            })
                            .map(new Func1<File, AVFile>() {
                                @Override
                                public AVFile call(File file) {
                                    String path = file.getAbsolutePath();
                                    // The bitmap is decoded only to read its width and height for
                                    // the file metadata.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                                    //读取图片到ByteArrayOutputStream
                                    try {
                                        FileInputStream fis = new FileInputStream(file);
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                                        // Copies the compressed file into memory in 1000-byte
                                        // chunks, because AVFile is built here from a byte array.
                                        byte[] b = new byte[1000];
                                        int n;
                                        while ((n = fis.read(b)) != -1) {
                                            bos.write(b, 0, n);
                                        }
                                        fis.close();
                                        bos.close();
                                        byte[] buffer = bos.toByteArray();
                                        AVFile avfile = new AVFile(file.getName(), buffer);
                                        avfile.addMetaData("width", bitmap.getWidth());
                                        avfile.addMetaData("height", bitmap.getHeight());
                                        // Blocking save, allowed here because the chain still runs
                                        // on the io thread.
                                        avfile.save();
                                        return avfile;
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        throw Exceptions.propagate(new Throwable("文件未找到"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        throw Exceptions.propagate(new Throwable("文件上传失败"));
                                    } catch (AVException e) {
                                        T.l(e.getMessage());
                                        throw Exceptions.propagate(new Throwable("服务器异常"));
                                    }

                                }
                            }).map(new Func1<AVFile, AVObject>() {
                        @Override
                        public AVObject call(AVFile avFile) {
                            // Builds a reference to the album by id without fetching it, sets its
                            // cover to the uploaded file's URL and saves synchronously.
                            AVObject avObject = AVObject.createWithoutData("CircleAlbumClass", id);
                            avObject.put("cover", avFile.getUrl());
                            try {
                                avObject.save();
                                return avObject;
                            } catch (AVException e) {
                                e.printStackTrace();
                            }
                            //失败
                            throw Exceptions.propagate(new Throwable("服务器异常"));

                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<AVObject>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    dialog.dismiss();
                                    T.s(e.getMessage());
                                }

                                @Override
                                public void onNext(AVObject avObject) {
                                    dialog.dismiss();
                                    // Loads the new cover from the saved object, so the backdrop
                                    // shows what the server stored.
                                    Glide.with(MyGalleryDetailActivity.this).load(avObject.getString("cover") + suffix).bitmapTransform(new BlurTransformation(MyGalleryDetailActivity.this, 15)).crossFade(1000).into(mBackdrop);

                                    // This post also reaches this activity's own handler, so the
                                    // album is refetched on the next resume.
                                    EventBus.getDefault().post(new AlbumInfoChangeEvent(MyGalleryDetailActivity.this.id));
                                    T.sSuccess("封面设置成功");
                                }
                            });
                }
            }
        }, 1);
    }

    private void uploadImage() {
        // The picked pictures go to UploadDialog, which uploads them into this album and reports
        // back with the AVObjects it saved.
        PicSelector.openSelector(123, new OnPicSelectedResult() {
            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }

            @Override
            public void onHanlderSuccess(int reqeustCode, List<PicInfo> resultList) {

                new UploadDialog.Builder(MyGalleryDetailActivity.this)
                        .setAlbumClass(MyGalleryDetailActivity.this.id)
                        .setImgPaths(resultList)
                        .setOnUploadSuccess(new UploadDialog.OnUploadSuccess() {
                            @Override
                            public void onSuccess(List<AVObject> uploadedList) {
                                //更新数据
                                List<ComicAlbumEntity> datas = new ArrayList<ComicAlbumEntity>();
                                for (AVObject avObject : uploadedList) {
                                    ComicAlbumEntity entity = new ComicAlbumEntity();
                                    entity.setHeight(avObject.getInt("height"));
                                    entity.setWidth(avObject.getInt("width"));
                                    entity.setImgurl(avObject.getString("img"));
                                    entity.setId(avObject.getObjectId());
                                    entity.setPicname(avObject.getString("description"));
                                    datas.add(entity);
                                }
                                // New items are appended after the current ones; for example, with
                                // 30 loaded and 4 uploaded, positions 30 to 33 are inserted.
                                int lastCount = mReadManager.getDataCount();
                                mReadManager.addData(datas);
                                mAdapter.notifyItemRangeInserted(lastCount, datas.size());
                                EventBus.getDefault().post(new AlbumPicCountChangeEvent(positionInAdapter, MyGalleryDetailActivity.this.id));

                            }

                            @Override
                            public void onFail(List<AVObject> uploadedList) {
                                // Failure handling mirrors success: any pictures that did upload
                                // are appended and the count change is still posted.
                                List<ComicAlbumEntity> datas = new ArrayList<ComicAlbumEntity>();
                                for (AVObject avObject : uploadedList) {
                                    ComicAlbumEntity entity = new ComicAlbumEntity();
                                    entity.setHeight(avObject.getInt("height"));
                                    entity.setWidth(avObject.getInt("width"));
                                    entity.setImgurl(avObject.getString("img"));
                                    entity.setId(avObject.getObjectId());
                                    entity.setPicname(avObject.getString("description"));
                                    datas.add(entity);
                                }
                                int lastCount = mReadManager.getDataCount();
                                mReadManager.addData(datas);
                                mAdapter.notifyItemRangeInserted(lastCount, datas.size());
                                EventBus.getDefault().post(new AlbumPicCountChangeEvent(positionInAdapter, MyGalleryDetailActivity.this.id));

                            }
                        }).build().starUpload();
            }
        });
    }

    private void share() {
        // The share title combines authorName and name, so both are empty or null if the album
        // fetch has not finished.
        ShareUtils.share(this, id, authorName + "的相册《" + name + "》", cover, ShareUtils.ShareType.Album);
    }

    private void collect() {
        // Removing the collection finds every relation row for this user and album and deletes
        // each one in the background. The flag and toast change without waiting for the deletes.
        if (isCollect) {

            AVQuery<AVObject> q1 = new AVQuery<>("CircleAlbumRelation");
            AVQuery<AVObject> q2 = new AVQuery<>("CircleAlbumRelation");
            q1.whereEqualTo("user", AVUser.getCurrentUser());
            q2.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", id));
            List<AVQuery<AVObject>> list = new ArrayList<>();
            list.add(q1);
            list.add(q2);
            AVQuery<AVObject> query2 = AVQuery.and(list);
            query2.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {


                    if (e == null && list.size() > 0) {
                        for (AVObject avObject : list)
                            avObject.deleteInBackground();
                        T.sInfo("已取消收藏");
                        isCollect = false;
                    }
                }
            });

        } else {

            // Adding creates one relation row; isCollect is set only after the save succeeds, and
            // failures are silent.
            AVObject avObject = new AVObject("CircleAlbumRelation");
            avObject.put("album_class", AVObject.createWithoutData("CircleAlbumClass", id));
            avObject.put("user", AVUser.getCurrentUser());
            avObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        isCollect = true;
                        T.sSuccess("收藏成功");
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either result code with RESULT_OK refreshes the grid through the pull-down path, which
        // resets the page and reloads from the start.
        if (requestCode == SORT_REQUEST && resultCode == RESULT_OK) {
            mRecycerview.doPullRefreshing(true, 100);
        }
        if (requestCode == CONFIG_REQUEST && resultCode == RESULT_OK) {
            mRecycerview.doPullRefreshing(true, 100);
        }
    }

    /**
     * Pages through CircleAlbumPic directly, oldest first; skip is count * page, so page 2 with
     * count 30 skips 60 rows. A page of at least count rows keeps pull-up enabled.
     */
    private void getMore() {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("CircleAlbumPic");
        avQuery.whereEqualTo("album_class", AVObject.createWithoutData("CircleAlbumClass", id));
        avQuery.limit(count);
        avQuery.skip(count * page);
        avQuery.orderByAscending("createdAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null) {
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
                    mAdapter.notifyDataSetChanged();
                    mRecycerview.onPullUpLoadComplete();
                    if (list.size() >= count) {
                        mRecycerview.setPullLoadEnabled(true);
                    } else {
                        mRecycerview.setPullLoadEnabled(false);
                    }
                } else {
                    mRecycerview.onPullUpLoadComplete();
                    mRecycerview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void getData() {
        // The request path ends with the album id, the page size and page + 1, so page 0 with
        // count 30 asks for page 1 of 30.
        String url = "https://album-api.example/circle_album_pic1/" + id + "/" + count + "/" + (page + 1);
        T.l(url);

        ClientUtils.okGet(url, new ClientUtils.OnHandleNetwork() {
            @Override
            public void onSuccess(String json) {
                T.l(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Parses the response's data array with Gson into AlbumPicEntity objects, then
                    // copies each into a ComicAlbumEntity and appends it to the manager.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<AlbumPicEntity> entities = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<AlbumPicEntity>>() {
                    }.getType());
                    List<ComicAlbumEntity> datas = new ArrayList<>();
                    for (AlbumPicEntity avObject : entities) {
                        ComicAlbumEntity entity = new ComicAlbumEntity();
                        entity.setHeight(avObject.getHeight());
                        entity.setPicname(avObject.getDescription());
                        entity.setWidth(avObject.getWidth());
                        entity.setImgurl(avObject.getImg());
                        entity.setId(avObject.getObjectId());
                        datas.add(entity);
                    }
                    mReadManager.addData(datas);

                    // A full page keeps pull-up loading on; a shorter page, including an empty
                    // one, ends paging and adds the no-data footer.
                    if (datas.size() >= count) {
                        mRecycerview.setPullLoadEnabled(true);
                    } else {
                        mRecycerview.setPullLoadEnabled(false);
                        mAdapter.addFootView(mFootview);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Both indicators are completed because getData serves both pull-down and
                    // pull-up.
                    mRecycerview.onPullDownRefreshComplete();
                    mRecycerview.onPullUpLoadComplete();

                    // With no cover from the intent, the first picture of the first non-empty page
                    // becomes the backdrop. The isDestroyed check skips Glide if the response
                    // arrives after the activity has ended.
                    if (datas.size() > 0 && TextUtils.isEmpty(cover)) {
                        cover = datas.get(0).getImgurl();
                        if (!isDestroyed()) {
                            Glide.with(MyGalleryDetailActivity.this).load(cover + suffix).bitmapTransform(new BlurTransformation(MyGalleryDetailActivity.this, 15)).crossFade(1000).into(mBackdrop);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response stops the refresh and disables pull-up, but page is not
                    // stepped back.
                    mRecycerview.onPullDownRefreshComplete();
                    mRecycerview.setPullLoadEnabled(false);
                }
            }

            @Override
            public void onDataError(String msg) {
                // Undoes the pull-up increment; the > 0 guard keeps a failed refresh at page 0
                // instead of going negative.
                if (page > 0) page--;
                mRecycerview.onPullDownRefreshComplete();
                mRecycerview.onPullUpLoadComplete();
                T.s(msg);
            }

            @Override
            public void onFailed() {
                if (page > 0) page--;
                mRecycerview.onPullDownRefreshComplete();
                mRecycerview.onPullUpLoadComplete();
                T.s("网络异常");
            }
        });
    }

    /**
     * Full launcher: passes the album id, name, cover, ownership hint and the album's position in
     * the caller's list.
     */
    public static void start(Context context, String id, String name, String cover, boolean isOther,int position) {
        Intent intent = new Intent(context, MyGalleryDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("isOther", isOther);
        intent.putExtra("cover", cover);
        intent.putExtra("position",position);
        T.l("positionInAdapter:"+position);
        context.startActivity(intent);
    }

    /**
     * Minimal launcher: name and cover are fetched in init, isOther defaults to true until the
     * album loads, and position defaults to 0.
     */
    public static void start(Context context,String id){
        Intent intent = new Intent(context,MyGalleryDetailActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }


}
