/*
 * Shows a full-screen pager over a picture list received in the intent, starting at the position
 * given as "p". It lets the user check pictures and mark checked ones as original. Checks and
 * unchecks edit the list obtained from PicSelectActivity.getSelectedList() directly, capped by
 * PicSelectActivity.getMaxcount(), and each toggle's position is also appended to one of two
 * position lists. Going back, by key or arrow, returns result 0 with those lists as "s" and "un";
 * the finish button returns -1 with no data. The header icons are redrawn from the selected list
 * on start and on every page change.
 */
package com.dornevo.picselector;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevo.picselector.Adapter.ViewpagerAdapter;
import com.dornevo.picselector.Entity.PicInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicViewActivity extends AppCompatActivity {

    private TextView tv_finish;
    private TextView tv_share;
    private ImageView iv_back;
    private TextView tv_title;
    private RelativeLayout rl_top;
    private PhotoViewPager viewpager;
    private ImageView iv_uncheck;
    private ImageView iv_unorigin;
    private ImageView iv_check;
    private ImageView iv_origin;
    private FrameLayout rl_select;
    private FrameLayout rl_origin;
    private RelativeLayout rl_bottom;
    private List<PicInfo> mPicInfos;
    /**
     * Obtained from PicSelectActivity.getSelectedList(); membership is tested with contains and
     * indexOf, so it depends on PicInfo equality.
     */
    private List<PicInfo> mPicselecedList;
    /**
     * Positions are appended in the order of each toggle made here. A picture checked and then
     * unchecked appears in both lists; e.g. toggling position 3 twice gives s=[3] and un=[3]. The
     * lists therefore log actions rather than a final state.
     */
    private ArrayList<Integer> selectedpositions;
    private ArrayList<Integer> unselectedpositions;
    private int curPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view);
        selectedpositions=new ArrayList<>();
        unselectedpositions=new ArrayList<>();
        // Read before initView, which indexes mPicInfos with curPosition and reads the selected
        // list; a missing "p" extra defaults to page 0.
        mPicInfos = getIntent().getParcelableArrayListExtra("data");
        curPosition=getIntent().getIntExtra("p", 0);
        mPicselecedList=PicSelectActivity.getSelectedList();
        initView();
        validFinishBtn();
    }

    /**
     * Styles the finish button as active when at least one picture is selected and as inactive
     * when none is.
     */
    public void validFinishBtn(){
        if(mPicselecedList.size()>0)
        {
            tv_finish.setTextColor(Color.WHITE);
            tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_finish));
            tv_finish.setClickable(true);
        }
        else
        {
            tv_finish.setTextColor(getResources().getColor(R.color.btn_green));
            tv_finish.setBackground(getResources().getDrawable(R.drawable.btn_unfinish));
            tv_finish.setClickable(true);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;

        // The hardware back key returns the same result as the back arrow, so both exits report
        // the toggled positions; returning true consumes the event, so the default back handling
        // does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("s", selectedpositions);
            intent.putIntegerArrayListExtra("un", unselectedpositions);
            setResult(0, intent);
            finish();
            isDown = true;
        } else
            isDown = super.onKeyDown(keyCode, event);

        return isDown;
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_share = (TextView) findViewById(R.id.tv_share);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        viewpager = (PhotoViewPager) findViewById(R.id.viewpager);
        iv_uncheck = (ImageView) findViewById(R.id.iv_uncheck);
        iv_unorigin = (ImageView) findViewById(R.id.iv_unorigin);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_origin = (ImageView) findViewById(R.id.iv_origin);
        rl_select = (FrameLayout) findViewById(R.id.rl_select);
        rl_origin = (FrameLayout) findViewById(R.id.rl_origin);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // -1 is Activity.RESULT_OK. No intent is attached, so the position lists are
                    // not returned on this path.
                    setResult(-1);
                    finish();

            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Shares the file of the page now shown, tracked by curPosition, as a file URI.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPicInfos.get(curPosition).getPhotoPath())));
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("s",selectedpositions);
                intent.putIntegerArrayListExtra("un",unselectedpositions);
                setResult(0,intent);
                finish();
            }
        });

        // Sets the icons for the start page: a selected picture shows the check and its own origin
        // flag, while an unselected one shows unchecked with origin off.
        if(mPicselecedList.contains(mPicInfos.get(curPosition))){
            PicInfo curPicInfo=mPicselecedList.get(mPicselecedList.indexOf(mPicInfos.get(curPosition)));
            if(curPicInfo.isOrigin())
            {
                checkOriginBtn();
            }
            else {
                uncheckOriginBtn();
            }
            iv_uncheck.setVisibility(View.GONE);
            iv_check.setVisibility(View.VISIBLE);
        }
        else {
            uncheckOriginBtn();
            iv_uncheck.setVisibility(View.VISIBLE);
            iv_check.setVisibility(View.GONE);
        }

        ViewpagerAdapter mPagerAdapter = new ViewpagerAdapter(this, mPicInfos, curPosition, viewpager);
        viewpager.setAdapter(mPagerAdapter);
        viewpager.setCurrentItem(curPosition);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps curPosition in step with the pager, because the share, select and origin
                // handlers all act on it.
                curPosition=position;
                if(mPicselecedList.contains(mPicInfos.get(curPosition))){
                    PicInfo curPicInfo=mPicselecedList.get(mPicselecedList.indexOf(mPicInfos.get(curPosition)));
                    if(curPicInfo.isOrigin())
                    {
                        checkOriginBtn();
                    }
                    else {
                        uncheckOriginBtn();
                    }
                    iv_uncheck.setVisibility(View.GONE);
                    iv_check.setVisibility(View.VISIBLE);
                }
                else {
                    uncheckOriginBtn();
                    iv_uncheck.setVisibility(View.VISIBLE);
                    iv_check.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current icon visibility decides the action, so the icons must match the
                // selected list; onPageSelected resyncs them whenever the page changes.
                if (iv_check.getVisibility() == View.VISIBLE) {
                    unselectedpositions.add(curPosition);
                    mPicselecedList.remove(mPicInfos.get(curPosition));
                    iv_check.setVisibility(View.GONE);
                    iv_uncheck.setVisibility(View.VISIBLE);
                    // Clears the origin flag, so a later re-check starts as non-original.
                    mPicInfos.get(curPosition).setOrigin(false);
                    validFinishBtn();
                } else if (iv_uncheck.getVisibility() == View.VISIBLE) {
                    // The cap uses strict less-than, so with a cap of 9 the tenth check is refused
                    // with a toast and nothing is recorded.
                    if (mPicselecedList.size() < PicSelectActivity.getMaxcount()) {
                        selectedpositions.add(curPosition);
                        mPicselecedList.add(mPicInfos.get(curPosition));
                        iv_check.setVisibility(View.VISIBLE);
                        iv_uncheck.setVisibility(View.GONE);
                        validFinishBtn();
                    } else
                        Toast.makeText(PicViewActivity.this, "已选择" + PicSelectActivity.getMaxcount() + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An origin tap on a checked picture toggles its flag. On an unchecked picture it checks
        // the picture and marks it original in one step, subject to the same cap.
        rl_origin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_check.getVisibility() == View.VISIBLE) {
                    // Takes the element held by the selected list rather than the pager's, so the
                    // flag is set on that list's object.
                    PicInfo curPicInfo = mPicselecedList.get(mPicselecedList.indexOf(mPicInfos.get(curPosition)));
                    if (iv_origin.getVisibility() == View.VISIBLE) {
                        curPicInfo.setOrigin(false);
                        uncheckOriginBtn();
                    } else {
                        File file=new File(curPicInfo.getPhotoPath());
                        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. File.length() returns 0
                        // for a missing file, so such a path passes. Turning the flag off has no
                        // size check.
                        if (file.length() > 2 * 1024 * 1024) {
                            Toast.makeText(PicViewActivity.this, "图片大于2MB,请选择非原图", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        curPicInfo.setOrigin(true);
                        checkOriginBtn();
                    }
                }
                else
                {
                    if (mPicselecedList.size() < PicSelectActivity.getMaxcount()) {
                        PicInfo curPicInfo = mPicInfos.get(curPosition);
                        File file=new File(curPicInfo.getPhotoPath());
                        // Same limit, checked before anything is recorded, so an oversize file
                        // leaves the picture unchecked and the position lists unchanged.
                        if (file.length() > 2 * 1024 * 1024) {
                            Toast.makeText(PicViewActivity.this, "图片大于2MB,请选择非原图", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else {
                            curPicInfo.setOrigin(true);
                            selectedpositions.add(curPosition);
                            iv_check.setVisibility(View.VISIBLE);
                            iv_uncheck.setVisibility(View.GONE);
                            mPicselecedList.add(curPicInfo);
                            checkOriginBtn();
                            validFinishBtn();
                        }
                    } else
                        Toast.makeText(PicViewActivity.this, "已选择" + PicSelectActivity.getMaxcount() + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * These two keep exactly one origin icon visible; the rl_origin handler reads iv_origin's
     * visibility as the flag's state.
     */
    public void checkOriginBtn(){
        iv_unorigin.setVisibility(View.GONE);
        iv_origin.setVisibility(View.VISIBLE);
    }

    public void uncheckOriginBtn(){
        iv_unorigin.setVisibility(View.VISIBLE);
        iv_origin.setVisibility(View.GONE);
    }
}
