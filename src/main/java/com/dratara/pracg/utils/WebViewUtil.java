/*
 * Renders an HTML fragment in a given WebView and connects its images and links to app screens.
 * setWebView first rewrites the HTML with jsoup on an io thread (getNewContent), collecting each
 * img src into a list. On the main thread it then loads the result, registers a
 * JavaScriptInterface as "imagelistener" and installs the clients. When the page finishes,
 * addImageClickListner injects script that numbers each img and calls openImage with that number,
 * which indexes the collected list and opens the big-picture viewer. Tapped http and https links
 * are routed to in-app screens instead of loading in the WebView.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratara.pracg.activity.AnimWikiActivity;
import com.dratara.pracg.activity.CircleArticleActivity2017;
import com.dratara.pracg.activity.ComicWikiActivity;
import com.dratara.pracg.activity.WebviewActivity;
import com.dratara.pracg.activity.gallery.WebviewBigPicActivity;
import com.dratara.pracg.activity.gallery.mygallery.MyGalleryDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description:处理Webview中的内容,例如高度,点击图片
 */

public class WebViewUtil {

    /**
     * Lazily created shared instance; it holds no per-call state, because each setWebView call
     * owns its own image list.
     */
    private static WebViewUtil mInstance;

    public static WebViewUtil getInstance() {
        if (mInstance == null) {
            mInstance = new WebViewUtil();
        }
        return mInstance;
    }

    /**
     * The images list is filled inside map before the result reaches subscribe, so it is complete
     * before any click can read it. onPageFinished is called on every finished load of wb.
     */
    public void setWebView(final WebView wb, final String text, final Context context, final boolean isNopic, final OnPageFinished onPageFinished) {
        final ArrayList<String> images = new ArrayList<>();
        Observable.just(text)
                .subscribeOn(Schedulers.io()) //处理事件的运行在io线程
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return getNewContent(s, isNopic, images);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String s) {//回调在主线程
                        // The prepended style rule scales inline images down to the view width.
                        wb.loadDataWithBaseURL(null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + s, "text/html", "UTF-8", null);
                        //启用支持javascript
                        WebSettings settings = wb.getSettings();
                        // Script is needed both for the injected click handler and for calls into
                        // the bridge.
                        settings.setJavaScriptEnabled(true);
                        //js接口添加
                        wb.addJavascriptInterface(new JavaScriptInterface(context, new OnImgClick() {
                            @Override
                            public void onImgClick(int index) {
                                // Drops any index outside the collected list, e.g. index 5 when
                                // only 3 URLs were gathered.
                                if (images == null || index < 0 || index >= images.size()) {
                                    return;
                                }
                                String img = images.get(index);
                                T.l(img);
                                // Passes the whole list together with the tapped position.
                                WebviewBigPicActivity.start(context, images, index);
                            }
                        }), "imagelistener");
                        wb.setWebChromeClient(new WebChromeClient() {
                            /**
                             * 进入全屏模式
                             * @param view
                             * @param callback
                             */
                            @Override
                            public void onShowCustomView(View view, CustomViewCallback callback) {
                                super.onShowCustomView(view, callback);
                            }
                        });
                        wb.setWebViewClient(new WebViewClient() {//监听webview跳转
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // The img nodes exist only once the page has loaded, so the script
                                // must run here; run earlier, it would find no images.
                                addImageClickListner(view);//页面加载完成后,执行js方法添加图片点击事件
                                onPageFinished.loadFinished();
                                super.onPageFinished(view, url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                boolean result;
                                //拦截url
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    // Each known site prefix is stripped to leave the id, e.g. an
                                    // article-detail link ending in id=123 passes "123"; unmatched
                                    // web links open in WebviewActivity.
                                    if (url.startsWith("http://www.pracg.com/web/ArticleDetails.aspx?id=")) {
                                        CircleArticleActivity2017.start(context, url.replace("http://www.pracg.com/web/ArticleDetails.aspx?id=", ""),false);
                                    } else if (url.startsWith("http://www.pracg.com/web/BookEntry.aspx?id=")) {
                                        ComicWikiActivity.start(context, url.replace("http://www.pracg.com/web/BookEntry.aspx?id=", ""));
                                    } else if (url.startsWith("http://www.pracg.com/web/CartoonEntry.aspx?id=")) {
                                        AnimWikiActivity.start(context, url.replace("http://www.pracg.com/web/CartoonEntry.aspx?id=", ""));
                                    } else if (url.startsWith("http://www.pracg.com/web/AlbumTwo.aspx?id=")) {
                                        MyGalleryDetailActivity.start(context, url.replace("http://www.pracg.com/web/AlbumTwo.aspx?id=", ""));
                                    } else {
                                        WebviewActivity.start(context, url);
                                    }
                                    result = true;
                                } else {
                                    result = super.shouldOverrideUrlLoading(view, url);
                                }
                                return result;
                            }
                        });
                    }
                });
    }

    /**
     * The script gives each img its position in document order as its index, so the first image
     * reports 0.
     */
    private static void addImageClickListner(WebView view) {
        // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递图片序号过去
        // 通过js代码找到标签为img的代码块，设置点击的监听方法与本地的openImage方法进行连接
        view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].index=i;                objs[i].onclick=function()      {              window.imagelistener.openImage(this.index);            }  }})()");
    }

    /**
     * Records each img src before any rewrite, so the list keeps the original URLs even in
     * no-picture mode. It then rewrites the tag: matching URLs get suffix appended, and in
     * no-picture mode src becomes a bundled placeholder at 60x60; otherwise width is forced to
     * 100% with auto height.
     */
    private String getNewContent(String htmltext, boolean isNopic, List<String> images) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            images.add(element.attr("src"));
            //修改图片地址
            if (element.attr("src").contains("dn-rxxapa2g")) {
                element.attr("src", element.attr("src") + suffix);
            }

            //如果不显示图片,则尺寸要小
            if (isNopic) {
                // This replaces src after the suffix step, so in no-picture mode the suffix has no
                // effect on what loads.
                element.attr("src", "file:///android_asset/placeholder_circle.png");
                element.attr("width", "60").attr("height", "60");
            } else {
                //修改大小
                element.attr("width", "100%").attr("height", "auto");
            }
        }

        //修改高度
        elements = doc.getElementsByTag("iframe");
        // Embedded frames are stretched to the view width as well.
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }

        //修改表情图片大小
        String html = ClickableTextUtil.getWebviewEmotion(doc.toString());
        doc = Jsoup.parse(html);
        elements = doc.getElementsByTag("img");

        return doc.toString();
    }

    public interface OnPageFinished {
        void loadFinished();
    }

    public interface OnImgClick {
        void onImgClick(int index);
    }

    /**
     * Query appended verbatim to matching image URLs in getNewContent.
     */
    private static String suffix = "?imageView/2/w/800/q/80/format/jpg";

    private static class JavaScriptInterface {
        private Context context;

        private OnImgClick mOnImgClick;

        public JavaScriptInterface(Context context, OnImgClick onImgClick) {
            this.context = context;
            mOnImgClick = onImgClick;
        }

        /**
         * 点击图片后的回调,在js里直接调用的
         *
         * @param imgIndex
         */
        @JavascriptInterface
        public void openImage(String imgIndex) {
            int index;
            try {
                // A value that does not parse as an int is ignored rather than forwarded.
                index = Integer.parseInt(imgIndex);
            } catch (NumberFormatException e) {
                return;
            }
            mOnImgClick.onImgClick(index);
        }
    }
}
