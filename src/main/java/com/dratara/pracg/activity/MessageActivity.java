/*
 * Shows the current user's timeline inbox when the button is tapped. A background inbox query runs
 * with each status's source user included. When it returns, one "username data" line per status
 * goes into the text view. Both the raw result and any error go to T.l.
 */
package com.dratara.pracg.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVStatusQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.InboxStatusFindCallback;
import com.dratara.pracg.R;
import com.dratara.pracg.utils.T;

import java.util.List;

public class MessageActivity extends AppCompatActivity {

    @BindView(R.id.tv)
    TextView mTv;
    @BindView(R.id.btn)
    Button mBtn;
    @BindView(R.id.activity_message)
    LinearLayout mActivityMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTimeline();
            }
        });
    }

    private void getTimeline() {
        //当前用户获取其订阅的内容
        AVStatusQuery statusQuery = AVStatus.inboxQuery(AVUser.getCurrentUser(), AVStatus.INBOX_TYPE.TIMELINE.toString());
        statusQuery.include("source");
        statusQuery.findInBackground(new InboxStatusFindCallback() {
            @Override
            public void done(List<AVStatus> avObjects, AVException avException) {
                if (avException == null) {
                    // On an empty result the text view keeps whatever it showed before, and only
                    // the log line runs.
                    if (avObjects.size() > 0) {
                        String s = "";
                        for (AVStatus avObject : avObjects) {
                            // Each status adds one line, so two statuses give two lines, each
                            // ending in "\n".
                            s += avObject.getSource().getUsername() + " " + avObject.getData().toString() + "\n";
                        }
                        mTv.setText(s);
                    }
                    T.l(avObjects.toString());
                } else {
                    T.l(avException.getMessage());
                }
            }
        });
    }
    
}
