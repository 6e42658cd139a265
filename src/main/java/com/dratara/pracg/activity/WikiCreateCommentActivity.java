/*
 * Collects a verdict and free text for a comment on the item whose id and type arrive in the
 * launching intent, and sends both through the presenter. init copies the extras into the
 * presenter and wires the radio group so the viewpoint field follows the checked button. It then
 * preselects one button from the position extra and asks the presenter for tags. The send view
 * runs submit, and the presenter answers through sendSuccess or sendFailed.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dratara.pracg.Entity.event.HeadRefreshEvent;
import com.dratara.pracg.R;
import com.dratara.pracg.mvp.MvpActivity;
import com.dratara.pracg.mvp.p.CreateCommentPresenter;
import com.dratara.pracg.mvp.v.CreateCommnetView;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.views.FlowLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 写评论页面
 */

public class WikiCreateCommentActivity extends MvpActivity<CreateCommnetView,CreateCommentPresenter>
        implements CreateCommnetView{

    @BindView(R.id.rb1)
    RadioButton mRb1;
    @BindView(R.id.rb2)
    RadioButton mRb2;
    @BindView(R.id.rb3)
    RadioButton mRb3;
    @BindView(R.id.rg)
    RadioGroup mRg;
    @BindView(R.id.flow_tag)
    FlowLayout mFlowTag;
    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.tv_send)
    TextView mTvSend;

    /**
     * Verdict string sent with the comment text; only the radio group listener writes it.
     */
    private String id;
    private boolean isAnim;
    private int type;
    private int viewPointPosition;
    private String viewpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_create_comment);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected CreateCommentPresenter createPresenter() {
        return new CreateCommentPresenter();
    }

    private void init(){
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type",0);
        viewPointPosition = getIntent().getIntExtra("position",0);
        mPresenter.setId(id);
        mPresenter.setType(type);

        // The listener is registered before the preselection below, so checking a button there
        // reaches it and fills viewpoint; any checked id other than rb1 or rb2 falls to the third
        // verdict.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if(checkId == R.id.rb1){
                    viewpoint = "好看";
                }else if(checkId == R.id.rb2){
                    viewpoint = "尚可";
                }else{
                    viewpoint = "渣作";
                }
            }
        });
        // Positions 0, 1 and 2 check the first, second and third button; any other value matches
        // no case and checks nothing here, so viewpoint keeps its earlier value.
        switch (viewPointPosition){
            case 0:
                mRb1.setChecked(true);
                break;
            case 1:
                mRb2.setChecked(true);
                break;
            case 2:
                mRb3.setChecked(true);
                break;
        }

        mPresenter.getTag();
    }

    /**
     * Puts the three extras under the same keys init reads back; init falls back to 0 for type and
     * position when they are absent.
     */
    public static void start(Context context, String id,int type,int position){
        Intent intent = new Intent(context,WikiCreateCommentActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type",type);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_send)
    public void onClick() {
        submit();
    }

    private void submit(){
        if(T.e(mEtContent.getText().toString())){
            T.sInfo("请随便说点什么吧~");
        }else{
            // The verdict and the text go to the presenter together; the presenter's reply arrives
            // later through sendSuccess or sendFailed.
            mPresenter.sendCommnet(viewpoint,mEtContent.getText().toString());
        }
    }

    @Override
    public void sendSuccess() {
        // The event is posted before finish so any EventBus subscriber for HeadRefreshEvent learns
        // of the new comment while this screen closes.
        EventBus.getDefault().post(new HeadRefreshEvent());
        T.sSuccess("评论发送成功");
        finish();
    }

    @Override
    public void sendFailed(String msg) {
        T.l(msg);
    }
}
