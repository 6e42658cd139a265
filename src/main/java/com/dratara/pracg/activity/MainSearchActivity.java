/*
 * Runs the search screen: a text box, a hot-search list whose header carries the search-history
 * chips, and five result fragments in a tabbed ViewPager. Submitting a keyword hides the hot list,
 * posts a MainSearchEvent on org.greenrobot's EventBus, stores the keyword in the colon-separated
 * history when it is new, and rebuilds the chips. Tapping a chip repeats a search without touching
 * history. Each fragment holds a back-reference to this activity, and selecting a tab makes that
 * fragment fetch its data from the cloud; clearing the box brings the hot list back.
 */
package com.dratara.pracg.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dratara.pracg.Entity.event.MainSearchEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MainSearchPagerAdapter;
import com.dratara.pracg.adapter.SearchListAdapter;
import com.dratara.pracg.fragment.LazyFragment;
import com.dratara.pracg.fragment.searchFragment.CartoonSerachFragment;
import com.dratara.pracg.fragment.searchFragment.CircleSerachFragment;
import com.dratara.pracg.fragment.searchFragment.ComicSerachFragment;
import com.dratara.pracg.fragment.searchFragment.FigureSerachFragment;
import com.dratara.pracg.fragment.searchFragment.WholeFragment;
import com.dratara.pracg.utils.SharePreferenceManager;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainSearchActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_search)
    public EditText etSearch;
    @BindView(R.id.ll_cancle)
    LinearLayout llCancle;
    @BindView(R.id.lv_hot_search)
    ListView lvHotSearch;
    @BindView(R.id.vp_search)
    ViewPager vpSearch;
    @BindView(R.id.tpi_search)
    TabLayout tpiSearch;
    /**
     * Holds the header's history views; it is created in onCreate before initSearchHistory, which
     * fills its flow layout.
     */
    private ViewHolder holder;
    private List<LazyFragment> fragments;
    private WholeFragment wholeFragment;
    private CartoonSerachFragment cartoonSerachFragment;
    private ComicSerachFragment comicSerachFragment;
    private FigureSerachFragment figureSerachFragment;
    private CircleSerachFragment circleSerachFragment;
    private List<SearchTextChangeListener> listeners = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        // Binds the annotated fields, which every later use of those views depends on.
        ButterKnife.bind(this);
        llCancle.setOnClickListener(this);
        View headerView = View.inflate(this, R.layout.search_header, null);
        holder = new ViewHolder(headerView);
        // The header is added before setAdapter, which ListView on older platform versions
        // requires.
        lvHotSearch.addHeaderView(headerView);
        // A transparent selector draws no highlight on pressed rows.
        lvHotSearch.setSelector(new ColorDrawable(Color.TRANSPARENT));
        lvHotSearch.setAdapter(new SearchListAdapter(this));
        initViewPager();
        initSearchHistory();
        holder.llDeleteHistory.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = etSearch.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    lvHotSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send action or an Enter key-down; event is null for IME actions,
                // hence the check. A handled action returns true, so TextView does not replay it as
                // an Enter key; anything else returns false and keeps the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // An empty box shows a prompt and still returns true, so the action is
                    // consumed.
                    if (TextUtils.isEmpty(etSearch.getText().toString())) {
                        T.s("请输入关键字");
                    } else {
                        String searchContent = etSearch.getText().toString();
                        lvHotSearch.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MainSearchEvent(searchContent));
                        // Stores the keyword only when it is not already an entry of the
                        // colon-separated history. With history "cat:dog", submitting "dog" skips
                        // the store and "owl" is passed to setSearchHistory; the chips are rebuilt
                        // either way.
                        String history = SharePreferenceManager.getSearchHistory();
                        if (history == null) {
                            SharePreferenceManager.setSearchHistory(searchContent);
                        } else if (!Arrays.asList(history.split(":")).contains(searchContent)) {
                            SharePreferenceManager.setSearchHistory(searchContent);
                        }
                        initSearchHistory();
                    }
                    return true;
                }
                return false;
            }
        });
        vpSearch.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indexes follow the add order in initViewPager, so reordering that list means
                // reordering these cases; any other position does nothing.
                switch (position) {
                    case 0:
                        wholeFragment.getDataFromCloud();
                        break;
                    case 1:
                        cartoonSerachFragment.getDataFromCloud();
                        break;
                    case 2:
                        comicSerachFragment.getDataFromCloud();
                        break;
                    case 3:
                        figureSerachFragment.getDataFromCloud();
                        break;
                    case 4:
                        circleSerachFragment.getDataFromCloud();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A null history leaves the flow layout as it is. Otherwise the chips are cleared and rebuilt
     * from the entries in reverse, so "a:b:c" shows c, b, a, with the last stored entry first.
     */
    private void initSearchHistory() {
        String searchHistory = SharePreferenceManager.getSearchHistory();
        Log.e("55555",searchHistory+"");
        if (searchHistory!=null){
            holder.flSearch.removeAllViews();
            String[] split = searchHistory.split(":");
            for (int i=split.length-1;i>=0;i--){
                View view = View.inflate(this, R.layout.item_flow_layout_search, null);
                final TextView tv=(TextView)view.findViewById(R.id.tv_item_publish);
                tv.setText(split[i]);
                holder.flSearch.addView(view);
                // A chip tap fills the box, moves the cursor to the end, notifies the most
                // recently registered listener if any, hides the hot list and posts the keyword as
                // a search, all without updating history.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etSearch.setText(tv.getText());
                        etSearch.setSelection(etSearch.getText().length());
                        if (searchTextChangeListener!=null){
                            searchTextChangeListener.searchTextChange();
                        }
                        lvHotSearch.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MainSearchEvent(etSearch.getText().toString()));
                    }
                });
            }
        }
    }

    /**
     * Each fragment gets this activity before it joins the list, and the list order fixes both the
     * tab order and the onPageSelected indexes. An offscreen limit of 5 covers all four other
     * pages, so every fragment stays alive.
     */
    private void initViewPager() {
        wholeFragment = new WholeFragment();
        wholeFragment.mainSearchActivity = this;
        cartoonSerachFragment = new CartoonSerachFragment();
        cartoonSerachFragment.mainSearchActivity = this;
        comicSerachFragment = new ComicSerachFragment();
        comicSerachFragment.mainSearchActivity = this;
        figureSerachFragment = new FigureSerachFragment();
        figureSerachFragment.mainSearchActivity = this;
        circleSerachFragment = new CircleSerachFragment();
        circleSerachFragment.mainSearchActivity = this;
        fragments = new ArrayList<>();
        fragments.add(wholeFragment);
        fragments.add(cartoonSerachFragment);
        fragments.add(comicSerachFragment);
        fragments.add(figureSerachFragment);
        fragments.add(circleSerachFragment);
        vpSearch.setAdapter(new MainSearchPagerAdapter(getSupportFragmentManager(), fragments));
        vpSearch.setOffscreenPageLimit(5);
        tpiSearch.setupWithViewPager(vpSearch);
    }

    /**
     * Last listener passed to setSearchTextChangeListener; the chip handler calls only this one.
     */
    private SearchTextChangeListener searchTextChangeListener;

    /**
     * Replaces the field and also appends to listeners, so earlier registrations remain in that
     * list.
     */
    public void setSearchTextChangeListener(SearchTextChangeListener searchTextChangeListener) {
        this.searchTextChangeListener = searchTextChangeListener;
        listeners.add(searchTextChangeListener);
    }

    public interface SearchTextChangeListener {
        void searchTextChange();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancle:
                this.finish();
                break;
            // Clears both the stored history and the chips shown for it.
            case R.id.ll_delete_history:
                SharePreferenceManager.removeSearchHistory();
                holder.flSearch.removeAllViews();
                break;
        }
    }

    /**
     * Binds the header's views with ButterKnife through MainSearchActivity$ViewHolder_ViewBinding,
     * which is why its fields are package-private and not private.
     */
    static class ViewHolder {
        @BindView(R.id.fl_search)
        FlowLayout flSearch;
        @BindView(R.id.ll_delete_history)
        LinearLayout llDeleteHistory;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
