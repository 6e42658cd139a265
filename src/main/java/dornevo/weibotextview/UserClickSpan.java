package dornevo.weibotextview;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * An @user in the text, in the user-name colour without underline; the click is the subclass's.
 */
public abstract class UserClickSpan extends ClickableSpan {
    private Context mContext;

    public UserClickSpan(Context context) {
        mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.username));
        ds.setUnderlineText(false);
    }
}
