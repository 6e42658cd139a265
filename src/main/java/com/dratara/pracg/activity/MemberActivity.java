/*
 * Shows up to 30 members of one circle group. start packs the group owner's id, icon URL and name,
 * plus the group id, into the intent, and onCreate reads them back. It then queries the
 * CircleGroup_UserRelation rows whose group points at that group, newest first with each user
 * included, and lists them through MemberListAdapter.
 */
package com.dratara.pracg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.adapter.MemberListAdapter;
import com.dratara.pracg.views.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends AppCompatActivity {
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.ptr)
    PullToRefreshListView ptr;
    private String ownerObjectId;
    private String ownerIconUrl;
    private String ownerUsername;
    private String objID;
    private List<AVObject> memberData;
    private ListView mListView;

    /**
     * The extra keys here must match those read in getDataFromIntent.
     */
    public static void start(Context mContext, String ownerObjectId, String ownerIconUrl,
                             String ownerUsername, String objID) {
        Intent intent = new Intent(mContext, MemberActivity.class);
        intent.putExtra("ownerObjectId", ownerObjectId);
        intent.putExtra("ownerIconUrl", ownerIconUrl);
        intent.putExtra("ownerUsername", ownerUsername);
        intent.putExtra("objID", objID);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        ButterKnife.bind(this);
        memberData = new ArrayList<>();
        // Runs before getDataFromCloud, which needs objID from the intent.
        getDataFromIntent();
        mListView=ptr.getRefreshableView();
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        getDataFromCloud();
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        ownerObjectId=intent.getStringExtra("ownerObjectId");
        ownerIconUrl=intent.getStringExtra("ownerIconUrl");
        ownerUsername=intent.getStringExtra("ownerUsername");
        objID=intent.getStringExtra("objID");
    }
    private void getDataFromCloud() {
        // createWithoutData builds a pointer from the id alone, with no fetch, to use as the
        // query's group constraint; include("user") returns each row's user object in the same
        // query.
        AVObject avObject = AVObject.createWithoutData("CircleGroup", objID);
        AVQuery<AVObject> query = new AVQuery<>("CircleGroup_UserRelation");
        query.whereEqualTo("group", avObject);
        query.include("user");
        query.limit(30);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On a query error the list stays empty and nothing is shown.
                if (e != null) {
                    return;
                }
                // Appends to memberData and then sets a new adapter; since onCreate runs one
                // query, the list holds a single page of at most 30 rows.
                memberData.addAll(list);
                mListView.setAdapter(new MemberListAdapter(MemberActivity.this,memberData));
            }
        });
    }
}
