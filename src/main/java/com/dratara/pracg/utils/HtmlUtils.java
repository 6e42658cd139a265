/*
 * Turns comment HTML into text or spans. htmlRemoveTag strips markup with regexes; getNewContent
 * chains ClickableTextUtil's sticker-to-img step, Html.fromHtml and correctLinkPaths into a
 * Spanned for a TextView; parseHtmlTotext splits content into paragraphs or lines with
 * divideToList and turns each into plain text or an image marker.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.dratara.pracg.Entity.CommentContent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HtmlUtils {
    /**
     * 去掉字符串中的script、style和html标签
     */
    public static String htmlRemoveTag(String inputString) {
        // Null passes through as null; if any regex step throws, the empty string is returned
        // rather than partial output.
        if (inputString == null)
            return null;
        String htmlStr = inputString; // 含html标签的字符串

        String textStr = "";
        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;
        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; //定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; //定义style的正则表达式
            String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
            // Script and style blocks go first with their bodies, because the generic tag pattern
            // afterwards removes only tags and would leave their text behind; e.g.
            // "<p>a<script>x</script>b</p>" becomes "ab".
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            htmlStr = m_script.replaceAll(""); //过滤script标签
            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); //过滤style标签
            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); //过滤html标签
            textStr = htmlStr;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return textStr;
    }

    /**
     * Does no parsing: the whole content becomes one CommentContent marked as a text URL.
     */
    public static List<CommentContent> parseHtml(String content) {

        List<CommentContent> commentContentList = new ArrayList<>();
        CommentContent commentContent = new CommentContent();
        commentContent.setContent(content);
        commentContent.setTextUrl(true);
        commentContentList.add(commentContent);
        return commentContentList;
    }

    public static Spanned getNewContent(Context context,String content,TextView textView) {
        String htmltext = ClickableTextUtil.getWebviewEmotion(content);
        Spanned span_text = Html.fromHtml(htmltext);
        Spanned spanned = ClickableTextUtil.correctLinkPaths(context, span_text, textView);
        return spanned;
    }

    public static List<String> parseHtmlTotext(String text){
        List<String> stringList = new ArrayList<>();
        List<String> showList = new ArrayList<>();
        divideToList(stringList,text);
        for (String str : stringList) {
            if (str.contains("<img")){
                Document doc = Jsoup.parse(str);
                Elements elements = doc.getElementsByTag("img");
                // An image segment becomes the marker "<image!Tag>" followed by the src of its
                // first img tag.
                showList.add("<image!Tag>"+elements.get(0).attr("src"));
            }else if(str.contains("<a href")){
                // Link segments and plain segments are handled alike: tags are stripped and only
                // the text is kept.
                showList.add(HtmlUtils.htmlRemoveTag(str));
            }else {
                showList.add(HtmlUtils.htmlRemoveTag(str));
            }

        }
        return showList;
    }

    /**
     * Recursively appends segments to list in order, one call per segment, so recursion depth
     * grows with the number of paragraphs or lines.
     */
    private static void divideToList(List list, String text) {
        String m;
        if (!text.isEmpty()) {
            // One leading CRLF or LF is dropped so a break left after the previous cut does not
            // begin the next segment.
            if (text.startsWith("\r\n")) {
                text = text.substring(2);
            }else if(text.startsWith("\n")){
                text = text.substring(1);
            }

            // A closing </p> anywhere takes priority over line breaks, so "a\n<p>b</p>" yields
            // "a\n<p>b" as a single segment.
            if (text.contains("</p>")) {
                if (text.startsWith("<p>")) {
                    m = text.substring(3, text.indexOf("</p>"));
                }else {
                    m = text.substring(0, text.indexOf("</p>"));
                }
            } else if (text.contains("\r\n")) {
                m = text.substring(0, text.indexOf("\r\n"));
            }else if (text.contains("\n")) {
                m = text.substring(0, text.indexOf("\n"));
            }else {
                m = text;
            }
            if (!T.e(m)) {
                list.add(m);
            }
            // Recurses on the text after the same delimiter used for the cut; e.g.
            // "<p>a</p><p>b</p>" gives "a", then "b", then stops on the empty remainder.
            if (text.contains("</p>")) {
                divideToList(list, text.substring(text.indexOf("</p>") + 4));
            } else if (text.contains("\r\n")) {
                divideToList(list, text.substring(text.indexOf("\r\n") + 2));
            } else if (text.contains("\n")) {
                divideToList(list, text.substring(text.indexOf("\n") + 1));
            }
        }
    }

}
