/*
 * Builds styled text for TextViews from post content in two ways. getWeiBoContent scans plain text
 * for anchor tags, bare URLs and bracketed sticker codes and rebuilds it piece by piece with
 * URLClickSpan and ImageSpan. The HTML route used by HtmlUtils.getNewContent runs
 * getWebviewEmotion to turn sticker codes into asset img tags before Html.fromHtml, then
 * correctLinkPaths swaps the resulting URL and image spans for URLClickSpan, UrlImageSpan and a
 * tap handler.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dratara.pracg.activity.SinglePicActivity;
import com.dratara.pracg.utils.sticker.StickerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ClickableTextUtil {
    /**
     * The scheme group is optional, so a match needs only "://" followed by non-space characters,
     * and it runs up to the next whitespace.
     */
    private static final String URL_regex = "(((https|http|ftp|rtsp|mms)?://)[^\\s]+)";
    private static final String AT_regex = "(@[\u4e00-\u9fa5\\w]+)";
    private static final String EMOJI_regex = "(\\[[\u4e00-\u9fa5\\w]+\\])";
    private static final String TOPIC_regex = "#[\u4e00-\u9fa5\\w]+#";
    /**
     * Both the href and the link text must be free of whitespace, or this alternative does not
     * match.
     */
    private static final String TextUrl_regex="(<a\\shref=\"((https|http|ftp|rtsp|mms)?:\\/\\/)[^\\s]+\">[^\\s]+</a>)";

    public static SpannableStringBuilder getWeiBoContent(final Context context, String content,TextView textView) {
        T.l("getWeiBoContent "+content);
        content=content.replaceAll("&nbsp;"," ");
        // group 1: text link, group 4: plain url, group 7: emoji
        String regex_all = TextUrl_regex + "|" + URL_regex + "|" + EMOJI_regex;
        final SpannableStringBuilder spannableString = new SpannableStringBuilder();
        Pattern pattern = Pattern.compile(regex_all);
        final Matcher matcher = pattern.matcher(content);
        // One find decides whether the TextView needs LinkMovementMethod so spans receive taps;
        // reset rewinds the matcher so the loop below starts at the first match instead of
        // skipping it.
        if(matcher.find()) {
            textView.setMovementMethod (LinkMovementMethod.getInstance() );
            matcher.reset();
        }else {
            // With no match the loop never runs and last stays 0, so the tail append below is
            // skipped and the text is not added twice.
            spannableString.append(content);
        }
        int last = 0;
        while (matcher.find()) {
            T.l("matcher.find() ");
            // Copies the plain text between the previous match and this one; e.g. for "hi [smile]
            // go" this appends "hi ", and " go" is added as the tail after the loop.
            spannableString.append(content.substring(last, matcher.start()));
            String group = matcher.group(4);
            String group0 = matcher.group(7);
            String group1 = matcher.group(1);
            // Only one alternative of the combined pattern can match at a time, so exactly one of
            // groups 1, 4 and 7 is non-null per match.
            if (!TextUtils.isEmpty(group0)) {
                T.l("emoji:" + group0);
                final int start = matcher.start(7);
                T.l("start:" + start);
                int end = matcher.group(7).length();
                String te_name = group0;
                te_name = te_name.replace("[", "");
                te_name = te_name.replace("]", "");

                // The bracket contents name a sticker in the "mlxl" set; when no bitmap is
                // returned, the code is left out of the output, text included.
                Bitmap bitmap = StickerManager.getInstance().getStickerBitmap("mlxl", te_name);
                if (bitmap != null) {
                    int emotionSize = DpUtils.Dp2Px(context, 30);
                    bitmap = Bitmap.createScaledBitmap(bitmap, emotionSize * 2, emotionSize * 2, true);
                    ImageSpan imageSpan = new ImageSpan(context, bitmap);
                    SpannableString spannableString1 = new SpannableString(group0);
                    // The span covers the whole bracketed token, so the sticker image is drawn in
                    // place of that text.
                    spannableString1.setSpan(imageSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.append(spannableString1);
                }
            }
            if (group != null) {
                int start = 0;
                int end = start + group.length();
                URLClickSpan clickableSpan = new URLClickSpan(context, group);
                SpannableString spannableString1 = new SpannableString(group);
                spannableString1.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(spannableString1);
            }
            if (!TextUtils.isEmpty(group1)) {
                T.l("textUrl:"+group1);
                // The shown text is the anchor with its tags stripped, and the click target is the
                // href of its first a element; e.g. an anchor whose text is "more" shows "more"
                // and opens its href.
                Document doc = Jsoup.parse(group1);
                Elements elements = doc.getElementsByTag("a");
                String content1 = HtmlUtils.htmlRemoveTag(group1);
                int start=0;
                int end = start + content1.length();
                SpannableString spannableString1 = new SpannableString(content1);
                T.l("content:"+content1);
                URLClickSpan clickableSpan = new URLClickSpan(context, elements.get(0).attr("href"));
                T.l("elements.get(0).attr(\"href\"):"+elements.get(0).attr("href"));
                spannableString1.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(spannableString1);
            }
            last = matcher.end();
        }
        if (last > 0) {
            spannableString.append(content.substring(last));
        }
        return spannableString;
    }


    public static Spanned correctLinkPaths(final Context context, final Spanned spantext, TextView textView) {
        // The span array is a snapshot, so spans removed or added in the loop do not change what
        // is visited. The cast below requires the argument to implement Spannable.
        final Object[] spans = spantext.getSpans(0, spantext.length(), Object.class);
        for (Object span : spans) {
            int start = spantext.getSpanStart(span);
            int end = spantext.getSpanEnd(span);
            int flags = spantext.getSpanFlags(span);
            if (span instanceof URLSpan) {
                URLSpan urlSpan = (URLSpan) span;
                URLClickSpan urlClickSpan = new URLClickSpan(context, urlSpan.getURL());
                ((Spannable) spantext).removeSpan(span);
                ((Spannable) spantext).setSpan(urlClickSpan, start, end, flags);
            } else if (span instanceof ImageSpan) {
                ImageSpan imageSpan = (ImageSpan) span;
                final String picurl = imageSpan.getSource();
                // Images whose source is "none" are removed with nothing put in their place.
                if (picurl.equals("none")) {
                    ((Spannable) spantext).removeSpan(span);
                } else {
                    UrlImageSpan urlImageSpan = new UrlImageSpan(context, picurl, textView);
                    ((Spannable) spantext).removeSpan(span);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Sticker images from getWebviewEmotion are asset paths, so tapping
                            // them opens nothing; any other image opens SinglePicActivity.
                            if (!picurl.contains("android_asset")) {
                                SinglePicActivity.start(context, picurl);
                            }
                        }
                    };
                    ((Spannable) spantext).setSpan(urlImageSpan, start, end, flags);
                    ((Spannable) spantext).setSpan(clickableSpan, start, end, flags);
                }
            }
        }
        return spantext;
    }

    public static String getWebviewEmotion(String content) {
        Pattern pattern = Pattern.compile(EMOJI_regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String group = matcher.group();
            if (group != null) {
                int start = matcher.start();
                int end = start + group.length();
                group = group.replace("[", "").replace("]", "");
                String path = "file:///android_asset/sticker/mlxl/" + group + ".png";
                // Replaces every occurrence of this code at once; the matcher still scans the
                // original string, so later duplicates have nothing left to replace. E.g.
                // "[smile]" becomes a 40 by 40 img tag for smile.png in the mlxl sticker asset
                // folder.
                content = content.replace("[" + group + "]", "<img src=\"" + path + "\" width=\"40\" height=\"40\">");
            }
        }
        return content;
    }

}
