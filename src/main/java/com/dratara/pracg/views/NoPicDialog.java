/*
 * Dialog asking whether to switch to no-image mode, with a never-ask checkbox. Both buttons share
 * onClick(): confirm means yes, cancel means no, and either way the choice and the checkbox go to
 * NetworkChangeUtil, which is also told the question has been asked, before the dialog closes.
 */
package com.dratara.pracg.views;

import android.support.v7.app.AppCompatDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dratara.pracg.R;
import com.dratara.pracg.utils.NetworkChangeUtil;
import com.dratara.pracg.utils.T;

/*
* @Description:移动网络下询问是否开启无图模式
*/
public class NoPicDialog extends AppCompatDialog implements View.OnClickListener {
    private CheckBox mCbNeverAsk;

    public NoPicDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_nopic);
        mCbNeverAsk = (CheckBox) findViewById(R.id.cb_nopic_never_ask);
        findViewById(R.id.btn_nopic_confirm).setOnClickListener(this);
        findViewById(R.id.btn_nopic_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the confirm button counts as declining.
        boolean noPic = v.getId() == R.id.btn_nopic_confirm;
        // 保存选择（同时更新App中的无图标记），本次运行不再询问
        NetworkChangeUtil.setNopicMode(noPic, mCbNeverAsk.isChecked());
        NetworkChangeUtil.setIsAsk(true);
        if (noPic) {
            T.sSuccess("已切换到无图模式");
        }
        dismiss();
    }
}
