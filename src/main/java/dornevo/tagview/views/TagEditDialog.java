/*
 * Lets the user edit one tag's text, text size, four paddings and bold, italic and underline
 * flags, and writes the result back into the TagGroupModel it was given. The model stores sizes as
 * fractions of the screen width in pixels, while the spinners pick sp and dp steps, so values are
 * converted on the way in (setTagGroupModel, show) and on the way out (save). The spinner and
 * checkbox listeners set in the constructor copy each choice into fields, and save reads those
 * fields. setTagGroupModel must run before show, and onEditFinish gets the same model object back
 * with the index it came with.
 */
package dornevo.tagview.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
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
import dornevo.tagview.OnTagEditListener;
import dornevo.tagview.R;
import dornevo.tagview.adapter.PaddingAdapter;
import dornevo.tagview.adapter.TVsizeAdapter;
import dornevo.tagview.utils.DpUtils;

/**
 * A dialog whose choices live in the fields below until save copies them into the model.
 */
public class TagEditDialog extends Dialog implements View.OnClickListener {
    private DIRECTION mDIRECTION = DIRECTION.VERTICAL;
    private boolean isBold = false;
    private boolean isItalic = false;
    private boolean isUnderline = false;
    /**
     * Text size in sp; spinner position p stands for p + 7 sp, so position 0 is 7 sp and 11 sp is
     * position 4.
     */
    private int sp = 11;
    /**
     * Screen width in pixels, the base for every ratio read from or written to the model.
     */
    private int displayWidth;
    /**
     * Padding in dp for each side; these starting values are replaced by show and by the spinner
     * listeners.
     */
    private float mPaddingDp_l = (float) 0.0025;
    private float mPaddingDp_r = (float) 0.0025;
    private float mPaddingDp_t = (float) 0.0025;
    private float mPaddingDp_b = (float) 0.0025;
    /**
     * Text size as a fraction of the screen width, the unit the model stores.
     */
    private double textsize;
    /**
     * Not used here; it is handed back unchanged to onEditFinish so the caller can find the tag.
     */
    private int tagIndex;
    private TagGroupModel mTagGroupModel;
    private Context mContext;
    private EditText et;
    private Button btn_cancel;
    private RadioGroup mRadioGroup;
    private Button btn_save;
    private AppCompatSpinner sp_size;
    private AppCompatSpinner sp_padding_l;
    private AppCompatSpinner sp_padding_r;
    private AppCompatSpinner sp_padding_t;
    private AppCompatSpinner sp_padding_b;
    private AppCompatCheckBox cb_bold;
    private AppCompatCheckBox cb_italic;
    private AppCompatCheckBox cb_underline;
    private TextView tv_sample;
    private AppCompatRadioButton rb1;
    private AppCompatRadioButton rb2;
    private OnTagEditListener listener;

    public TagEditDialog(Context context, OnTagEditListener listener) {
        super(context);
        setContentView(R.layout.addtag_dialog);
        mContext = context;
        et = (EditText) findViewById(R.id.et);
        this.listener = listener;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Read once here; if the screen width changes later, the ratios are still computed against
        // this value.
        displayWidth = dm.widthPixels;

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg);
        btn_save = (Button) findViewById(R.id.btn_save);
        sp_size = (AppCompatSpinner) findViewById(R.id.sp_textsize);
        TVsizeAdapter tVsizeAdapter = new TVsizeAdapter(context);
        sp_size.setAdapter(tVsizeAdapter);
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
                // Inverse of the sp - 7 used in show.
                sp = position + 7;
                tv_sample.setTextSize(sp);
                // Turns sp into pixels and then into a share of the screen width; 33 px on a 1080
                // px wide screen gives about 0.0306.
                double size = DpUtils.sp2px(mContext, sp) * 1.0 / displayWidth;
                textsize = size;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_l.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p means p + 1 dp, so the smallest choice is 1 dp; the other three
                // padding spinners use the same mapping.
                mPaddingDp_l = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_r.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_r = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_t.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_t = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_padding_b.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPaddingDp_b = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_sample = (TextView) findViewById(R.id.tv_sample);
        rb1 = (AppCompatRadioButton) findViewById(R.id.rb1);
        rb2 = (AppCompatRadioButton) findViewById(R.id.rb2);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        // Vertical for the first button, horizontal for any other checked id.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1)
                    mDIRECTION = DIRECTION.VERTICAL;
                else mDIRECTION = DIRECTION.HORIZONTAL;
            }
        });
        // The direction choice is hidden from the user.
        mRadioGroup.setVisibility(View.GONE);
    }

    /**
     * Keeps the model and its index and turns the stored ratio back into whole sp; for example
     * 0.0306 × 1080 is about 33 px, which DpUtils.px2sp turns into sp. Returns this so show can be
     * chained.
     */
    public TagEditDialog setTagGroupModel(TagGroupModel tagGroupModel, int index) {
        mTagGroupModel = tagGroupModel;
        tagIndex = index;
        textsize = tagGroupModel.getTextSize();
        sp = DpUtils.px2sp(mContext, (float) textsize * displayWidth);
        return this;
    }

    @Override
    public void show() {
        // Without a model the dialog is never shown, so save cannot run without one.
        if (mTagGroupModel != null) {
            super.show();
            et.setText(mTagGroupModel.getMessage());
            // Ratio × screen width gives pixels, then dp; a ratio of 0.0025 on a 1080 px screen is
            // 2.7 px before the dp conversion.
            mPaddingDp_l = DpUtils.Px2Dp(mContext, mTagGroupModel.getPadding_l() * displayWidth);
            mPaddingDp_r = DpUtils.Px2Dp(mContext, mTagGroupModel.getPadding_r() * displayWidth);
            mPaddingDp_t = DpUtils.Px2Dp(mContext, mTagGroupModel.getPadding_t() * displayWidth);
            mPaddingDp_b = DpUtils.Px2Dp(mContext, mTagGroupModel.getPadding_b() * displayWidth);
            tv_sample.setTextSize(sp);
            // Selecting spinner items fires their listeners, which set sp, textsize and the
            // padding fields again from the chosen positions.
            sp_size.setSelection(sp - 7);
            // The cast drops any fraction, so the dp value is rounded down before the + 1 offset
            // is removed.
            sp_padding_l.setSelection((int) (mPaddingDp_l - 1));
            sp_padding_r.setSelection((int) (mPaddingDp_r - 1));
            sp_padding_t.setSelection((int) (mPaddingDp_t - 1));
            sp_padding_b.setSelection((int) (mPaddingDp_b - 1));
            // A checkbox listener runs only when the checked state changes; a false flag on an
            // unchecked box leaves the field at its false default.
            cb_bold.setChecked(mTagGroupModel.isBold());
            cb_italic.setChecked(mTagGroupModel.isItalic());
            cb_underline.setChecked(mTagGroupModel.isUnderLine());

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            String message = et.getText().toString();
            // An empty message keeps the dialog open and leaves the model unchanged.
            if (!TextUtils.isEmpty(message))
                save();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    private void save() {
        // Changes the caller's model in place, before the listener is told.
        mTagGroupModel.setMessage(et.getText().toString());
        mTagGroupModel.setTextSize(textsize);
        //设置padding值
        float paddingLRatio = DpUtils.Dp2Px(mContext, mPaddingDp_l) / (displayWidth * 1.0f);
        float paddingRRatio = DpUtils.Dp2Px(mContext, mPaddingDp_r) / (displayWidth * 1.0f);
        float paddingTRatio = DpUtils.Dp2Px(mContext, mPaddingDp_t) / (displayWidth * 1.0f);
        float paddingBRatio = DpUtils.Dp2Px(mContext, mPaddingDp_b) / (displayWidth * 1.0f);
        // Converts the dp choice back to pixels and divides by the screen width, the reverse of
        // the step in show.
        mTagGroupModel.setPadding_l(DpUtils.Dp2Px(mContext, mPaddingDp_l) / (displayWidth * 1.0f));
        mTagGroupModel.setPadding_r(DpUtils.Dp2Px(mContext, mPaddingDp_r) / (displayWidth * 1.0f));
        mTagGroupModel.setPadding_t(DpUtils.Dp2Px(mContext, mPaddingDp_t) / (displayWidth * 1.0f));
        mTagGroupModel.setPadding_b(DpUtils.Dp2Px(mContext, mPaddingDp_b) / (displayWidth * 1.0f));
        mTagGroupModel.setItalic(isItalic);
        mTagGroupModel.setBold(isBold);
        mTagGroupModel.setUnderLine(isUnderline);
        // Gets the same model object and the index given to setTagGroupModel.
        listener.onEditFinish(mTagGroupModel, tagIndex);
        dismiss();
    }
}
