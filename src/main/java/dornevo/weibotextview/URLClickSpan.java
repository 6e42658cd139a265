package dornevo.weibotextview;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link in the text, in the link colour without underline; the click is the subclass's.
 */
public abstract class URLClickSpan extends ClickableSpan {
    private Context mContext;

    public URLClickSpan(Context context) {
        mContext = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(R.color.url));
        ds.setUnderlineText(false);
    }
}
