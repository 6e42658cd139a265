/*
 * Splits an anime's episodes or a book's chapters into tabs of 20 entries each. getdata counts the
 * drama rows that point at the item given by the id extra. A positive count makes initFragments
 * build one ChapterFragment per block of 20, each given its page index, the isAnim flag and the
 * id, and attach them to the pager and tab strip. A zero count or a failed query hides the pager
 * and shows the no-data view.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.fragment.ChapterFragment;
import com.dratara.pracg.fragment.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseChapterActivity extends AppCompatActivity {

    private String id;
    /**
     * Chooses anime episodes (WikiAnimeDrama by episode) or book chapters (WikiBookDrama by
     * title); defaults to true when the extra is absent.
     */
    private boolean isAnim;

    @BindView(R.id.activity_choose_chapter)
    LinearLayout mActivityChooseChapter;
    @BindView(R.id.tablayout)
    TabLayout mTablayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.ib_close)
    ImageButton mIbClose;
    //每页一个章节列表
    private List<LazyFragment> mFragments;
    //tabLayoutde标题
    private List<String> mtitles;
    @BindView(R.id.rl_nodata)
    RelativeLayout mRlNodata;

    public ChooseChapterActivity() {
        super();
        mtitles=new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chapter);
        ButterKnife.bind(this);
        initView();
    }

    public static void start(Context context, String id, boolean isAnim) {
        Intent intent = new Intent(context, ChooseChapterActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isAnim",isAnim);
        context.startActivity(intent);
    }

    private void initView() {
        id=getIntent().getStringExtra("id");
        isAnim=getIntent().getBooleanExtra("isAnim",true);
        // Filled by initFragments; VPadapter reads its size and entries.
        mFragments = new ArrayList<>();

        getdata();
    }

    /**
     * 获取所有的 章节数量 必要的请求
     */
    private void getdata() {

        AVQuery<AVObject> query;
     if(isAnim){
         query = new AVQuery<>("WikiAnimeDrama");
         query.orderByAscending("episode");
         // createWithoutData builds a pointer from the id alone, so drama rows that point at that
         // anime match without fetching it.
         query.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));

     }else{
         query = new AVQuery<>("WikiBookDrama");
         query.orderByAscending("title");
         query.whereEqualTo("book", AVObject.createWithoutData("WikiBook", id));

     }

        // countInBackground returns only the number of matching rows; the fragments are built from
        // that number alone.
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException e) {
                // On an error the no-data view is shown with the error message, and the pager is left without an adapter.
                if (e == null) {
                   if(count>0){
                       initFragments(count);

                   }else{
                     mViewpager.setVisibility(View.GONE);
                     mRlNodata.setVisibility(View.VISIBLE);
                   }
                } else {
                    mViewpager.setVisibility(View.GONE);
                    mRlNodata.setVisibility(View.VISIBLE);
                    Toast.makeText(ChooseChapterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取所有tab 和chapterfraggment
     */
    private void initFragments(int count) {
        int size;
        // Ceiling division: 45 rows give 45 / 20 + 1 = 3 tabs, while 40 rows give exactly 2.
        if (count % 20 == 0) {
            size = count / 20;
        } else {
            size = count /20+ 1;
        }
        for (int i = 0; i < size; i++) {
            ChapterFragment chapterFragment= new ChapterFragment();
            Bundle bundle=new Bundle();
            // The zero-based page index lets each fragment pick its block; page 1 covers entries
            // 21 to 40.
            bundle.putInt("page",i);
            bundle.putBoolean("isAnim",isAnim);
            bundle.putString("id",id);
            chapterFragment.setArguments(bundle);
           mFragments.add(chapterFragment);

        }
        // The adapter serves fragments from mFragments; setupWithViewPager then creates one tab
        // per page, titled by getPageTitle.
        VPadapter vPadapter=new VPadapter(getSupportFragmentManager());
       mViewpager.setAdapter(vPadapter);
       mTablayout.setupWithViewPager(mViewpager);

    }


    @OnClick(R.id.ib_close)
        public void onClick() {
            finish();
        }
        //VP 适配器
        private class VPadapter extends FragmentPagerAdapter {


            public VPadapter(FragmentManager supportFragmentManager) {
                super(supportFragmentManager);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Gives the block's 1-based range, so position 2 yields "41~60"; the upper bound
                // is always a multiple of 20.
                String title=""+(position*20+1)+"~"+(position+1)*20;
                return title;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        }

}
