package dornevo.weibotextview;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboTextView extends TextView {


    /**
     * The stored listener is read when a mention is tapped, not when spans are built; while it is
     * null, taps only show a Toast.
     */
    public void setOnUserClick(OnUserClick mOnUserClick) {
        this.mOnUserClick = mOnUserClick;
    }

    private OnUserClick mOnUserClick;

    public void setOnUrlClick(OnUrlClick mOnUrlClick) {
        this.mOnUrlClick = mOnUrlClick;
    }

    private OnUrlClick mOnUrlClick;
    private Context mContext;
    /**
     * Group 1 of the combined pattern is an @ followed by CJK ideographs or word characters, so
     * the match stops at spaces and punctuation.
     */
    private static final String AT_regex = "(@[\u4e00-\u9fa5\\w]+)";
    private static final String TOPIC_regex = "#[\u4e00-\u9fa5\\w]+#";
    private static final String EMOJI_regex = "\\[[\u4e00-\u9fa5\\w]+\\]";
    private static final String URL_regex = "(http://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])";
    /**
     * 用户名的颜色
     */
    @ColorInt
    private int USER_NAME_COLOR;
    /**
     * 链接颜色
     */
    @ColorInt
    private int URL_COLOR;


    /**
     * Delegates through the two-argument constructor to the three-argument one, which sets the
     * context and loads the colors.
     */
    public WeiboTextView(Context context) {
        this(context, null);
        this.mContext = context;
        init();
    }

    public WeiboTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        init();
    }

    public WeiboTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * mContext must be set first, because both colors are read from its resources.
     */
    private void init() {
        USER_NAME_COLOR = mContext.getResources().getColor(R.color.username);
        URL_COLOR = mContext.getResources().getColor(R.color.url);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

    }

    /**
     * 设置微博内容
     *
     * @param content
     */
    public final void setWeiboText(String content) {
        //将特殊文字转化为Spannable
        SpannableString spannableString = getWeiBoContent(mContext, content);
        //将Span添加到TextView里面
        setText(spannableString);
    }


    private SpannableString getWeiBoContent(final Context context, String content) {
        SpannableString spannableString = new SpannableString(content);
        // Because of the alternation, each match fills exactly one of group 1 or group 2, and the
        // other group is null.
        Pattern p = Pattern.compile(AT_regex + "|" + URL_regex);
        Matcher m = p.matcher(spannableString);
        // LinkMovementMethod is installed only when at least one match exists, so that the spans
        // receive taps; reset rewinds the matcher so the loop below still visits that first match.
        if (m.find()) {
            setMovementMethod(LinkMovementMethod.getInstance());
            m.reset();
        }
        while (m.find()) {
            final String at = m.group(1);
            final String url = m.group(2);
            // For URL matches the group is null, so this logs "at null".
            log("at " + at);
            if (at != null) {
                int start = m.start(1);
                int end = start + at.length();
                UserClickSpan userClickSpan = new UserClickSpan(mContext) {
                    @Override
                    public void onClick(View widget) {
                        Toast.makeText(context, "点击了用户：" + at,
                                Toast.LENGTH_LONG).show();
                        // Strips the @ so the listener receives the bare name; the regex allows
                        // only the leading one.
                        if (mOnUserClick != null) mOnUserClick.onUrlClick(at.replace("@", ""));
                    }
                };
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                spannableString.setSpan(userClickSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if (url != null) {
                int start = m.start(2);
                int end = start + url.length();
                URLClickSpan urlClickSpan = new URLClickSpan(mContext) {
                    @Override
                    public void onClick(View widget) {
                        Toast.makeText(context, "点击了网址：" + url,
                                Toast.LENGTH_LONG).show();
                        if (mOnUrlClick != null) mOnUrlClick.onUrlClick(url);
                    }
                };
                spannableString.setSpan(urlClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return spannableString;
    }


    private void log(String string) {
        Log.i("wbtext", string);
    }


}
