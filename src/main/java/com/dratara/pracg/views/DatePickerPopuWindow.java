/*
 * Wraps a focusable, full-width PopupWindow holding a DatePicker with cancel and confirm buttons.
 * Callers may limit and preset it with initBirthdayPicker(), register a DataChangeListener, then
 * show it with showAtLocation(). Confirm turns the picker's year, month and day into a Date at
 * local midnight and hands it to the listener before dismissing; cancel only dismisses.
 */
package com.dratara.pracg.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.dratara.pracg.R;

import java.util.Calendar;
import java.util.Date;

/*
* @Description:底部弹出的日期选择
* 不继承PopupWindow：否则调用方的showAtLocation(findViewById(..), ...)在View/IBinder两个重载间有歧义
*/
public class DatePickerPopuWindow {
    private PopupWindow mPopup;
    private DatePicker mDatePicker;
    private DataChangeListener mDataChangeListener;

    public DatePickerPopuWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_date_picker, null);
        // The last argument makes the popup focusable, so it receives key input while shown.
        mPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        view.findViewById(R.id.btn_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
        view.findViewById(R.id.btn_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataChangeListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() zeroes the time fields, so the Date is midnight of the chosen day
                    // rather than carrying the current time of day.
                    calendar.clear();
                    // Month is zero-based in both DatePicker and Calendar, so it passes through
                    // unchanged.
                    calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                    mDataChangeListener.onDateChange(calendar.getTime());
                }
                mPopup.dismiss();
            }
        });
    }

    /**
     * 生日不能晚于今天，初始显示传入的日期
     */
    public void initBirthdayPicker(Date date) {
        Calendar calendar = Calendar.getInstance();
        // The maximum is set to now so no future day can be picked; the same calendar is then
        // reused to read the given date.
        mDatePicker.setMaxDate(calendar.getTimeInMillis());
        // A null date throws here, so callers must pass one.
        calendar.setTime(date);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopup.showAtLocation(parent, gravity, x, y);
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataChangeListener = listener;
    }

    public interface DataChangeListener {
        void onDateChange(Date date);
    }
}
