/*
 * Lets the user reorder the pictures of one circle album by dragging, then saves the new order.
 * Loading is a two-step chain. getAlbumClassData fetches the CircleAlbumClass for the album id
 * held by ComicReadManager, keeps its pic_sort id list in mIds and its length in piccount.
 * getAllPic then requests that many pictures over HTTP and fills mList. The adapter's onMove moves
 * the same position in both mList and mIds so the id list follows the on-screen order, and save
 * writes mIds back as pic_sort. A progress dialog covers the load and the save and is dismissed on
 * every outcome.
 */
package com.dratara.pracg.activity.gallery;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.dratara.pracg.Entity.AlbumPicEntity;
import com.dratara.pracg.Entity.ComicAlbumEntity;
import com.dratara.pracg.R;
import com.dratara.pracg.activity.SinglePicActivity;
import com.dratara.pracg.utils.ClientUtils;
import com.dratara.pracg.utils.ComicReadManager;
import com.dratara.pracg.utils.DragItemTouchHelper;
import com.dratara.pracg.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片排序
 */
public class PicSortActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.recycerview)
    RecyclerView mRecycerview;
    @BindView(R.id.fl_back)
    FrameLayout mFlBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_rightbtn)
    TextView mTvRightbtn;
    /**
     * Pictures in display order; each position must match the same position in mIds, since onMove
     * moves both lists together.
     */
    private List<ComicAlbumEntity> mList = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * Set only after a successful fetch; save does nothing while it is still null.
     */
    private AVObject albumClass;
    /**
     * Picture ids from the album's pic_sort field, reordered in place by drags and saved back as
     * the new order.
     */
    private List<String> mIds;
    /**
     * Side length in pixels of each square cell, a third of the screen width; a screen 1080 pixels
     * wide gives 360.
     */
    private int size;
    private ComicReadManager mReadManager;
    private ProgressDialog mProgressDialog;
    /**
     * Number of ids in pic_sort, used as the count in the picture request so the whole album
     * arrives in one page.
     */
    private int piccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sort);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mReadManager = ComicReadManager.getInstance();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在加载");
        mProgressDialog.show();
        mTvTitle.setText("拖动排序");
        mTvRightbtn.setText("保存");
        mTvRightbtn.setOnClickListener(this);
        mFlBack.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        size = width / 3;
        mAdapter = new Adapter();
        mRecycerview.setLayoutManager(new GridLayoutManager(this, 3));
        mRecycerview.setAdapter(mAdapter);
        // The adapter is registered as the helper's touch listener, so drag moves arrive in
        // Adapter.onMove.
        ItemTouchHelper.Callback callback = new DragItemTouchHelper(this);
        ((DragItemTouchHelper) callback).setSwipeEnable(true);
        ((DragItemTouchHelper) callback).setDragEnable(true);
        ((DragItemTouchHelper) callback).setOnItemTouchCallbackListener(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecycerview);
        getAlbumClassData();
    }

    private void getAlbumClassData() {
        final AVObject albumObject = AVObject.createWithoutData("CircleAlbumClass", mReadManager.getAlbumId());
        albumObject.fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    // The fetched object is kept for save, which puts the reordered pic_sort on it
                    // and saves it back.
                    albumClass = albumObject;
                    mIds = avObject.getList("pic_sort");
                    piccount = mIds.size();
                    getAllPic();// 查询全部照片
                } else {
                    mProgressDialog.dismiss();
                    T.s("查无此相册");
                }

            }
        });
    }

    private void getAllPic() {
        // The request path carries the album id, piccount and page 1. The response's "data" array
        // is parsed with Gson into AlbumPicEntity items, which are copied into ComicAlbumEntity
        // rows.
        ClientUtils.okGet("https://gallery-api.example/circle_album_pic1/" + mReadManager.getAlbumId() + "/" + piccount + "/" + 1, new ClientUtils.OnHandleNetwork() {
            @Override
            public void onSuccess(String json) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONObject(json).getJSONArray("data");
                    ArrayList<AlbumPicEntity> entities = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<AlbumPicEntity>>() {
                    }.getType());
                    List<ComicAlbumEntity> datas = new ArrayList<ComicAlbumEntity>();
                    for (AlbumPicEntity avObject : entities) {
                        ComicAlbumEntity entity = new ComicAlbumEntity();
                        entity.setHeight(avObject.getHeight());
                        entity.setPicname(avObject.getDescription());
                        entity.setWidth(avObject.getWidth());
                        entity.setImgurl(avObject.getImg());
                        entity.setId(avObject.getObjectId());
                        datas.add(entity);
                    }
                    // Results are appended, not replaced. The dialog is dismissed here, or on a
                    // parse or request error below.
                    mList.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                    mProgressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                    T.s("加载失败");
                }
            }

            @Override
            public void onDataError(String msg) {
                mProgressDialog.dismiss();
                T.s("加载失败");
            }

            @Override
            public void onFailed() {
                mProgressDialog.dismiss();
                T.s("加载失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.tv_rightbtn:
                save();
                break;
        }
    }

    private void save() {
        if (albumClass != null) {
            mProgressDialog.show();
            // Only the id list is written; mList serves the display and is not saved.
            albumClass.put("pic_sort", mIds);
            albumClass.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        mProgressDialog.dismiss();
                        T.sSuccess("更新完成");
                        // RESULT_OK tells the caller the order was saved before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        T.l(e.getMessage());
                        T.s("更新失败");
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    public class VH extends RecyclerView.ViewHolder {
        public ImageView iv;

        public View view;

        public VH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            view = itemView.findViewById(R.id.rootview);
        }
    }

    private class Adapter extends RecyclerView.Adapter<VH> implements DragItemTouchHelper.OnItemTouchCallbackListener {

        /**
         * Appended to each image URL when thumbnails are loaded.
         */
        private String suffix = "?imageView/1/w/400/h/400/q/50/format/jpg";

        public Adapter() {

        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(PicSortActivity.this).inflate(R.layout.gallery_sort_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            ComicAlbumEntity entity = mList.get(position);
            // Each image view is sized to a size-by-size square, and Picasso resizes and crops the
            // thumbnail to the same square.
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) holder.iv.getLayoutParams();
            llp.width = size;
            llp.height = size;
            holder.iv.setLayoutParams(llp);
            Picasso.with(PicSortActivity.this).load(entity.getImgurl() + suffix).resize(size, size).centerCrop().into(holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time. Drags
                    // move items with notifyItemMoved, which does not rebind, so the position seen
                    // at bind time would go stale.
                    SinglePicActivity.start(PicSortActivity.this, mList.get(holder.getAdapterPosition()).getImgurl());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        private ComicAlbumEntity movedData;
        private String movedId;

        @Override
        public void onSwiped(int adapterPosition) {

        }

        /**
         * Moves the item in both lists with a remove followed by an insert. For example, moving 0
         * to 2 in [A, B, C] removes A, giving [B, C], then inserts it at 2, giving [B, C, A].
         * Returning true reports the move as accepted.
         */
        @Override
        public boolean onMove(int srcPosition, int targetPosition) {

            movedData = mList.get(srcPosition);
            mList.remove(srcPosition);
            mList.add(targetPosition, movedData);

            movedId = mIds.get(srcPosition);
            mIds.remove(srcPosition);
            mIds.add(targetPosition, movedId);

            notifyItemMoved(srcPosition, targetPosition);

            return true;
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
