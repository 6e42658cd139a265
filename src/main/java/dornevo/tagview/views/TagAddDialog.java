/*
 * Dialog that collects a tag's text, text size, four paddings, direction and bold, italic and
 * underline style. On save it builds a TagGroupModel and hands it to the OnTagCreateListener. The
 * constructor reads the screen width and binds the widgets. It also installs listeners that copy
 * each choice into fields. createTag then converts sp and dp values to pixels and divides them by
 * the screen width. show clears only the text, so the other choices carry over from one showing to
 * the next.
 */
package dornevo.tagview.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import dornevo.tagview.DIRECTION;
import dornevo.tagview.Model.TagGroupModel;
import dornevo.tagview.OnTagCreateListener;
import dornevo.tagview.R;
import dornevo.tagview.adapter.PaddingAdapter;
import dornevo.tagview.adapter.TVsizeAdapter;
import dornevo.tagview.utils.DpUtils;
import dornevo.tagview.utils.T;

public class TagAddDialog extends Dialog implements View.OnClickListener {
    private OnTagCreateListener listener;
    private Button btn_cancel;
    private Button btn_save;
    private EditText et;
    private AppCompatSpinner sp_size;
    private AppCompatSpinner sp_padding_l;
    private AppCompatSpinner sp_padding_r;
    private AppCompatSpinner sp_padding_t;
    private AppCompatSpinner sp_padding_b;
    /**
     * Text size in sp. Spinner position p maps to p+7, so the initial selection 4 also gives 11.
     */
    private int sp = 11;
    /**
     * Text size as a fraction of screen width. If sp2px returns 33 px for 11 sp, a 1080-px-wide
     * screen gives 33/1080 ≈ 0.0306.
     */
    private double textsize;
    /**
     * Paddings in dp. Spinner position p maps to p+1, so the smallest value is 1 dp.
     */
    private int  mPaddingDp_l = 1;
    private int  mPaddingDp_r = 1;
    private int  mPaddingDp_t = 1;
    private int  mPaddingDp_b = 1;
    private RadioGroup mRadioGroup;
    private DIRECTION mDIRECTION = DIRECTION.VERTICAL;
    private Context mContext;

    private int displayWidth;


    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderline = false;
    private AppCompatCheckBox cb_bold;
    private AppCompatCheckBox cb_italic;
    private AppCompatCheckBox cb_underline;
    private TextView tv_sample;
    private int mPaddingDp =1;

    public TagAddDialog(Context context, OnTagCreateListener listener) {
        super(context);
        setContentView(R.layout.addtag_dialog);
        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        // Computed here so textsize has a value before any spinner callback runs.
        textsize = 1.0 * DpUtils.sp2px(mContext, sp) / displayWidth;

        et = (EditText) findViewById(R.id.et);
        this.listener = listener;
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        tv_sample = (TextView) findViewById(R.id.tv_sample);
        sp_size = (AppCompatSpinner) findViewById(R.id.sp_textsize);
        sp_size.setAdapter(new TVsizeAdapter(context));
        sp_padding_l = (AppCompatSpinner) findViewById(R.id.sp_padding_l);
        sp_padding_r = (AppCompatSpinner) findViewById(R.id.sp_padding_r);
        sp_padding_t = (AppCompatSpinner) findViewById(R.id.sp_padding_t);
        sp_padding_b = (AppCompatSpinner) findViewById(R.id.sp_padding_b);
        cb_bold = (AppCompatCheckBox) findViewById(R.id.cb_bold);
        cb_italic = (AppCompatCheckBox) findViewById(R.id.cb_italic);
        cb_underline = (AppCompatCheckBox) findViewById(R.id.cb_underline);
        cb_bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               isBold = isChecked;
            }
        });
        cb_italic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isItalic = isChecked;
            }
        });
        cb_underline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUnderline = isChecked;
            }
        });
        sp_padding_l.setAdapter(new PaddingAdapter(context));
        sp_padding_r.setAdapter(new PaddingAdapter(context));
        sp_padding_t.setAdapter(new PaddingAdapter(context));
        sp_padding_b.setAdapter(new PaddingAdapter(context));
        sp_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 7 sp. The sample text is previewed at the same sp value.
                sp = position+7;
               tv_sample.setTextSize(sp);
                // Multiplying by 1.0 makes the division floating-point, so a pixel size smaller
                // than the width doesn't become 0.
                double size = 1.0 * DpUtils.sp2px(mContext, sp) / displayWidth;
                textsize = size;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_l.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 1 dp. The other three padding spinners use the same mapping.
                mPaddingDp_l = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_r.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_r = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_t.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_t = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_b.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_b = position+1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // These are set after the listeners so that the starting choices pass through them: 1 dp
        // for each padding and 11 sp for the text.
        sp_padding_l.setSelection(0);
        sp_padding_r.setSelection(0);
        sp_padding_t.setSelection(0);
        sp_padding_b.setSelection(0);
        sp_size.setSelection(4);

        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // rb1 selects VERTICAL. Any other checked id, including -1 when the group is cleared,
        // selects HORIZONTAL. VERTICAL stays until the first change.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb1)
                    mDIRECTION = DIRECTION.VERTICAL;
                else
                    mDIRECTION = DIRECTION.HORIZONTAL;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            save();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }
    /**
     * Only the text is reset. The size, paddings, style and direction keep their earlier values.
     */
    public void show() {
        et.setText("");
        super.show();
    }

    private void save() {
        // Listener is stored unchecked, so it must be non-null. The dialog closes only after the
        // listener returns. With empty text no tag is made and the dialog stays open.
        if (TextUtils.isEmpty(et.getText())) {
            return;
        }
        listener.onTagGroupCreated(createTag());
        dismiss();
    }

    private TagGroupModel createTag() {
        TagGroupModel model = new TagGroupModel();
        String str01 = et.getText().toString();
        // save() calls this only with text, but an empty field leaves message null and direction
        // and text size 0.
        if (!TextUtils.isEmpty(str01)) {
            model.setMessage(str01);
            model.setDirection(mDIRECTION.getValue());
            T.l(textsize+" textsizte");
            model.setTextSize(textsize);
        }
        // Each padding goes from dp to pixels to a fraction of screen width. If Dp2Px returns 3 px
        // for 1 dp, a 1080-px-wide screen gives about 0.0028.
        model.setPadding_l((DpUtils.Dp2Px(mContext,mPaddingDp_l))/(displayWidth*1.0f));
        model.setPadding_r((DpUtils.Dp2Px(mContext,mPaddingDp_r))/(displayWidth*1.0f));
        model.setPadding_t((DpUtils.Dp2Px(mContext,mPaddingDp_t))/(displayWidth*1.0f));
        model.setPadding_b((DpUtils.Dp2Px(mContext,mPaddingDp_b))/(displayWidth*1.0f));
        // The style flags were copied from the checkboxes as they changed.
        model.setItalic(isItalic);
        model.setBold(isBold);
        model.setUnderLine(isUnderline);
        // Every new tag starts at 0.5 on both axes.
        model.setPercentX(0.5f);
        model.setPercentY(0.5f);


        return model;
    }

}
