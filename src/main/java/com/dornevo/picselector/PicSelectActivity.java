/*
 * Shows a three-column grid of device photos to pick from, with a slide-up folder list that
 * switches which folder's photos the grid shows. The presenter delivers folders and photos through
 * showAllPic, which sizes the folder list and fills both adapters. Picks and unpicks arrive
 * through the PicSelectedListener given to the grid adapter and are kept in the static
 * selectedList, which also drives the counter text and the finish button style. Finishing fills in
 * each picked image's pixel size and passes the list to PicSelector's handler as a success;
 * backing out reports a failure message instead, and both paths then close the activity.
 */
package com.dornevo.picselector;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevo.picselector.Adapter.FolderAdapter;
import com.dornevo.picselector.Adapter.PicRecyclerAdapter;
import com.dornevo.picselector.Entity.PicInfo;
import com.dornevo.picselector.Entity.PicfolderInfo;
import com.dornevo.picselector.mvp.presenter.PicSelectPresenter;
import com.dornevo.picselector.mvp.view.BaseActivity;
import com.dornevo.picselector.mvp.view.PicSelectView;

import java.util.ArrayList;
import java.util.List;

public class PicSelectActivity extends BaseActivity<PicSelectView, PicSelectPresenter>
        implements PicSelectView, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code that onActivityResult checks for results coming back from the picture viewer.
     */
    private static final int REQUEST_VIEW_PIC = 1;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_finish;
    private View fl_finish;
    /**
     * Static so other classes can read the current picks through getSelectedList; onCreate
     * replaces it with an empty list, so picks from an earlier run never carry over.
     */
    private static List<PicInfo> selectedList = new ArrayList<>();
    private List<PicfolderInfo> allFolderList;
    private List<PicInfo> allpicList;
    private RecyclerView mRecyclerView;
    private PicRecyclerAdapter mGridAdapter;
    private View view_mask;
    private ListView listview_floder;
    private TextView tv_foldername;
    private TextView tv_numall;
    private TextView tv_numselected;
    /**
     * True while the folder list is shown; onClick and onKeyDown use it to decide between opening
     * and closing.
     */
    private boolean isOpen = false;
    private FolderAdapter mFolderAdapter;
    private CheckBox cb_origin;
    /**
     * Pixel height of the folder list, set by calculateWH and also used as the slide distance in
     * both animations.
     */
    private float height;
    private int curFolderIndex = 0;
    /**
     * Maximum number of picks from the intent extra maxcount, 1 when absent; static so getMaxcount
     * can serve other classes.
     */
    private static int maxcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        selectedList = new ArrayList<>();
        mPresenter.getPhoto(this);
        // Read before initView and initAdapter, which put it in the counter text and pass it to
        // the grid adapter.
        maxcount = getIntent().getIntExtra("maxcount", 1);
        initView();
        initAdapter();
    }

    public static int getMaxcount() {
        return maxcount;
    }

    public static List<PicInfo> getSelectedList() {
        return selectedList;
    }


    private void initAdapter() {
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        int screenwidth = dm.widthPixels;
        // The listener is where picks land: onSelected appends and switches the finish button to
        // its active style, while onCancelSelected removes and switches it back only once nothing
        // is left.
        mGridAdapter = new PicRecyclerAdapter(this, selectedList, screenwidth, new PicSelectedListener() {
            @Override
            public void onSelected(PicInfo picInfo) {
                selectedList.add(picInfo);
                tv_numselected.setText("" + selectedList.size());
                tv_finish.setTextColor(Color.WHITE);
                tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_finish));
                Log.d("picsort", "selected! " + picInfo.getPhotoPath());
            }

            @Override
            public void onCancelSelected(PicInfo picInfo) {
                selectedList.remove(picInfo);
                tv_numselected.setText("" + selectedList.size());
                if (selectedList.size() == 0) {
                    tv_finish.setTextColor(getResources().getColor(R.color.btn_green));
                    tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_unfinish));
                }
            }
        }, maxcount);
        // Three columns, matching the screen width handed to the grid adapter above.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mGridAdapter);
        mFolderAdapter = new FolderAdapter(this, dm);
        listview_floder.setAdapter(mFolderAdapter);
    }

    //验证完成按钮的状态
    public void validFinishBtn() {
        // Same styling the listener applies: white text on the finish background when at least one
        // pick exists, green text on the unfinished background otherwise.
        if (selectedList.size() > 0) {
            tv_finish.setTextColor(Color.WHITE);
            tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_finish));
        } else {
            tv_finish.setTextColor(getResources().getColor(R.color.btn_green));
            tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_unfinish));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a cancelled return the counter is reset from selectedList even when no data comes
        // back; the extras s and un list grid positions that were picked or unpicked, and only
        // those cells are redrawn.
        if (requestCode == REQUEST_VIEW_PIC && resultCode == Activity.RESULT_CANCELED) {
            tv_numselected.setText("" + selectedList.size());
            if (data != null) {
                ArrayList<Integer> selectedpositions = data.getIntegerArrayListExtra("s");
                ArrayList<Integer> unselectedpositions = data.getIntegerArrayListExtra("un");
                if (selectedpositions != null) {
                    for (Integer selectedposition : selectedpositions) {
                        mGridAdapter.notifyItemChanged(selectedposition);
                    }
                }

                if (unselectedpositions != null) {
                    for (Integer unselectedposition : unselectedpositions) {
                        mGridAdapter.notifyItemChanged(unselectedposition);
                    }
                }
                validFinishBtn();
            }
        } else if (requestCode == REQUEST_VIEW_PIC && resultCode == Activity.RESULT_OK) {
            dofinish();
        }
    }

    @Override
    protected PicSelectPresenter createPresenter() {
        return new PicSelectPresenter();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        cb_origin = (CheckBox) findViewById(R.id.cb_origin);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_foldername = (TextView) findViewById(R.id.tv_foldername);
        mRecyclerView = (RecyclerView) findViewById(R.id.pic_recyclerview);
        tv_foldername.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        view_mask = (View) findViewById(R.id.view_zhezhao);
        fl_finish = (View) findViewById(R.id.fl_finish);
        fl_finish.setOnClickListener(this);
        listview_floder = (ListView) findViewById(R.id.listview_floder);
        tv_numselected = (TextView) findViewById(R.id.tv_numselected);
        tv_numall = (TextView) findViewById(R.id.tv_numall);
        listview_floder.setOnItemClickListener(this);
        tv_numall.setText("/" + maxcount);
        // A zero change duration makes notifyItemChanged redraw a cell at once instead of
        // cross-fading it.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
    }

    @Override
    public void showAllPic(List<PicfolderInfo> allFolderList, List<PicInfo> allpicList) {
        // Must be set before calculateWH, which sizes the folder list from its length.
        this.allFolderList = allFolderList;
        calculateWH();
        this.allpicList = allpicList;
        mGridAdapter.refreshData(allpicList);
        mFolderAdapter.refreshdata(allFolderList);
    }

    @Override
    public void showPic(List<PicInfo> picList) {

    }

    private void hidePopwindow() {
        isOpen = false;
        view_mask.setClickable(false);
        // Moves the list down by its own height, from its shown place to off its bottom edge, in
        // 300 ms.
        ValueAnimator slide = ObjectAnimator.ofFloat(listview_floder, "translationY", 0, height);
        slide.setDuration(300);
        slide.start();
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The animator's last frame lands exactly on the end value, so the list and mask
                // are hidden only once the slide is over; height is always a whole number because
                // calculateWH casts it.
                if ((Float) valueAnimator.getAnimatedValue() == height) {
                    listview_floder.setVisibility(View.GONE);
                    view_mask.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showPopwindow() {
        isOpen = true;
        view_mask.setClickable(true);
        view_mask.setVisibility(View.VISIBLE);
        listview_floder.setVisibility(View.VISIBLE);
        view_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopwindow();
            }
        });
        // The mask fades in while the list slides up from height to 0, both over 500 ms.
        ValueAnimator fadeani = ObjectAnimator.ofFloat(view_mask, "alpha", 0f, 1f);
        fadeani.setDuration(500);
        ValueAnimator slide = ObjectAnimator.ofFloat(listview_floder, "translationY", height, 0);
        slide.setDuration(500);
        fadeani.start();
        slide.start();

    }

    private void calculateWH() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float mDensity = dm.density;
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Tests half the screen against 100 dp per folder: with a 1920 px screen, density 3 and 5
        // folders, 960 < 1500, so the list is 1344 px tall; with 2 folders 960 < 600 fails and it
        // is 40 dp each, 240 px.
        if (h * 0.5 < (100*mDensity) * allFolderList.size()) {
            height =(int) (h*0.7);
        } else {
            height = (int) (40*mDensity * allFolderList.size());
        }
        // The list spans the full screen width at the computed height.
        ViewGroup.LayoutParams lp = listview_floder.getLayoutParams();
        lp.width= w;
        lp.height = (int) (height);
        listview_floder.setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back reports a failure through doclose, the finish area hands over the picks, and the
        // folder name toggles the folder list.
        if (id == R.id.iv_back) {
            doclose("取消选择");
        } else if (id == R.id.fl_finish) {
            dofinish();
        } else if (id == R.id.tv_foldername) {
            if (!isOpen) {
                showPopwindow();
            } else {
                hidePopwindow();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the folder list open, back only closes it and consumes the key instead of leaving
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpen) {
            hidePopwindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doclose(String msg) {
        // Needs PicSelector.getHandler to return a handler; the failure carries PicSelector's
        // request code and the given message.
        OnPicSelectedResult handler = PicSelector.getHandler();
        handler.onHanlderFailure(PicSelector.getRequestCode(), msg);
        finish();
        System.gc();
    }

    private void dofinish() {
        // An empty selection does nothing, so the screen stays open.
        if (selectedList.size() == 0) {
        } else {
            OnPicSelectedResult handler = PicSelector.getHandler();
            for (PicInfo picInfo : selectedList) {
                // inJustDecodeBounds reads only the image header, giving width and height without
                // loading pixels into memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picInfo.getPhotoPath(), options);
                picInfo.setWidth(options.outWidth);
                picInfo.setHeight(options.outHeight);
            }
            // The handler receives the same list object that getSelectedList returns.
            handler.onHanlderSuccess(PicSelector.getRequestCode(), selectedList);
            finish();
            System.gc();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes allFolderList in the order it was handed to the folder adapter in
        // showAllPic.
        curFolderIndex = position;
        mGridAdapter.refreshData(allFolderList.get(position).getPhotoList());
        hidePopwindow();
    }
}
