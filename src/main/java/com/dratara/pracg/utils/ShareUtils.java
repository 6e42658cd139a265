/*
 * Shares an album or article to QQ, WeChat, Weibo or the clipboard from a bottom-sheet menu. share
 * builds the menu and sends the tapped item to one helper per target. Each helper builds a link
 * from the id and ShareType and passes it to that service's SDK. The WeChat and Weibo paths first
 * download a thumbnail with OkHttp on an IO thread, WeChat also shrinks it by JPEG recompression,
 * and the SDK call then runs on the main thread. Both dialogs live in static fields so callbacks
 * can dismiss them, and each new share overwrites them.
 */
package com.dratara.pracg.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.dratara.pracg.R;
import com.dratara.pracg.views.ShareDialog.BottomDialog;
import com.dratara.pracg.views.ShareDialog.Item;
import com.dratara.pracg.views.ShareDialog.OnItemClickListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 分享实现类
 */
public class ShareUtils {

    /**
     * Selects which link path and text the helpers build; every switch on it handles both values.
     */
    public enum ShareType {Article, Album}

    private static BottomDialog bottomDialog;
    private static ProgressDialog sProgressDialog;

    /**
     * Byte limit for the WeChat thumbnail after recompression: 1024 * 32 = 32768 bytes.
     */
    public static final int IMAGE_SIZE = 1024 * 32;

    /**
     * Appended only to caller-supplied image URLs on the WeChat path; the default image and the
     * Weibo download use their URLs unchanged.
     */
    private static String suffix = "?imageView/1/w/400/h/400/q/50/format/png";

    //一个函数调起分享
    public static void share(Activity activity, final String id, final String title, @Nullable final String imageurl, final ShareType shareType) {
        // The listener captures activity and this call's share arguments, so each tap acts on the
        // content the dialog was opened for.
        bottomDialog = new BottomDialog(activity).title(R.string.share_title).orientation(1).inflateMenu(R.menu.menu_share, new OnItemClickListener() {
            @Override
            public void click(Item item) {
                // Matches on the item's displayed title, so the titles in R.menu.menu_share must
                // equal these strings exactly. An unmatched title only dismisses the dialog. The
                // two WeChat entries differ only in the isSingleFirend flag passed on.
                switch (item.getTitle()) {
                    case "QQ":
                        qqShare(activity, title, id, imageurl, shareType);
                        break;
                    case "微信好友":
                        wechatShare(activity, title, id, imageurl, true, shareType);
                        break;
                    case "朋友圈":
                        wechatShare(activity, title, id, imageurl, false, shareType);
                        break;
                    case "新浪微博":
                        weiboShare(activity, title, id, imageurl, shareType);
                        break;
                    case "复制链接":
                        generateLinkUrl(activity, title, id, imageurl, shareType);
                        break;
                }
                // Runs after every branch, including the clipboard one, which has already
                // dismissed the dialog itself.
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    //复制分享链接
    private static void generateLinkUrl(final Activity activity, String title, String id, String imageurl, ShareType shareType) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String content = "";
        switch (shareType) {
            case Album:
                // The clipboard text is a prefix containing the title, then a newline, then the
                // link ending in the id.
                content = "分享" + title + "\nhttp://www.share-site.example/web/AlbumTwo.aspx?id=" + id;
                break;
            case Article:
                content = "分享文章《" + title + "》\nhttp://www.share-site.example/web/ArticleDetails.aspx?id=" + id;
                break;
        }
        cm.setText(content);
        T.sSuccess("已复制到剪贴板");
        bottomDialog.dismiss();
    }

    //QQ分享
    private static void qqShare(final Activity activity, String title, String id, final String imageurl, ShareType shareType) {
        // Creates the Tencent client with the QQ app id from KeyUtils on every share. No listener
        // is passed to shareToQQ, so the result is not observed here.
        Tencent tencent = Tencent.createInstance(KeyUtils.getqqID(), activity);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", "demoapp");

        switch (shareType) {
            case Album:
                params.putString("targetUrl", "http://www.share-site.example/web/AlbumTwo.aspx?id=" + id);
                break;
            case Article:
                params.putString("targetUrl", "http://www.share-site.example/web/ArticleDetails.aspx?id=" + id);
                break;
        }
        // T.e treats null and empty alike, so a missing imageurl falls back to the fixed default
        // image.
        if (T.e(imageurl)) {
            params.putString("imageUrl", "https://images.example/share-default.png");
        } else {
            params.putString("imageUrl", imageurl);

        }
        params.putString("appName", "DEMOAPP");
        tencent.shareToQQ(activity, params, null);
    }

    //微信分享  true: 微信好友 ; false: 朋友圈
    private static void wechatShare(final Activity activity, final String title, final String id, final String imageurl, final boolean isSingleFirend, final ShareType shareType) {
        // The progress dialog stays up while the thumbnail downloads; onNext or onError dismisses
        // it.
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage("正在创建分享");
        sProgressDialog.show();
        // An empty imageurl uses the default image with no suffix; any other URL gets suffix
        // appended before download.
        Observable.just(T.e(imageurl) ? "https://images.example/share-default.png" : imageurl + suffix).subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                // Runs on the IO scheduler, so the blocking execute() stays off the main thread. A
                // new OkHttpClient is built for each call.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(s).build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    InputStream in = body.byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    body.close();
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The IOException is rethrown unchecked, so the subscriber's onError receives
                    // it and closes the progress dialog, and no share is sent.
                    throw Exceptions.propagate(new Throwable("文件未找到"));
                }
            }
        }).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bmp) {
                // Recompresses until the JPEG fits IMAGE_SIZE or quality reaches 10. The first
                // write uses 100, and each loop pass rewrites at the current quality and then
                // lowers it by 10. Passes therefore use 100, 90, … 20, and the loop stops once
                // quality becomes 10, so 20 is the lowest quality written.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 100;
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);    //质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)

                while (baos.toByteArray().length > IMAGE_SIZE && quality != 10) {   //循环判断如果压缩后图片是否大于32kb,大于继续压缩
                    baos.reset();   //重置baos即清空baos
                    bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);    //这里压缩quality，把压缩后的数据存放到baos中
                    quality -= 10;  //每次都减少10
                }
                // The source bitmap is recycled only after its last compress call; the returned
                // bitmap is decoded fresh from the final JPEG bytes.
                bmp.recycle();
                //重新从baos中解码出bitmap
                byte[] bytes = baos.toByteArray();
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return bmp;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                sProgressDialog.dismiss();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                IWXAPI api = WXAPIFactory.createWXAPI(activity, KeyUtils.getwxID(), false);
                // registerApp with the same KeyUtils app id comes before sendReq on this api
                // instance.
                api.registerApp(KeyUtils.getwxID());
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                switch (shareType) {
                    case Album:
                        wxWebpageObject.webpageUrl = "http://www.share-site.example/web/AlbumTwo.aspx?id=" + id;
                        break;
                    case Article:
                        wxWebpageObject.webpageUrl = "http://www.share-site.example/web/ArticleDetails.aspx?id=" + id;
                        break;
                }

                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                msg.title = title;
                msg.description = "demoapp";
                // The thumbnail is the recompressed bitmap from the chain above.
                msg.setThumbImage(bitmap);
                sProgressDialog.dismiss();
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Current milliseconds plus a fixed suffix gives each request its own transaction
                // string.
                req.transaction = String.valueOf(System.currentTimeMillis()) + "demoapp";
                if (isSingleFirend) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                req.message = msg;
                api.sendReq(req);
            }
        });
    }

    //微博分享
    private static void weiboShare(final Activity activity, final String title, final String id, final String imageurl, final ShareType shareType) {
        sProgressDialog = new ProgressDialog(activity);
        sProgressDialog.setMessage("正在创建分享");
        sProgressDialog.show();
        // Unlike WeChat, the image URL is downloaded as given and the bitmap is not recompressed.
        Observable.just(T.e(imageurl) ? "https://images.example/share-default.png" : imageurl).subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(s).build();
                Response response;
                try {
                    response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    InputStream in = body.byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    body.close();
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw Exceptions.propagate(new Throwable("文件未找到"));
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                sProgressDialog.dismiss();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The message combines hashtag-prefixed text, the downloaded image and the webpage
                // card from getWebpageObj.
                IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, KeyUtils.getWeiboKey());
                weiboShareAPI.registerApp();
                TextObject textObject = new TextObject();
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                textObject.text = "#demoapp#" + title;
                WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                weiboMultiMessage.textObject = textObject;
                weiboMultiMessage.imageObject = imageObject;
                weiboMultiMessage.mediaObject = getWebpageObj(activity, title, id, shareType);
                sProgressDialog.dismiss();
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The transaction string is the current time in milliseconds.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMultiMessage;
                weiboShareAPI.sendRequest(activity, request);
            }
        });
    }

    /**
     * Builds the Weibo webpage card: a fresh GUID, the title as both title and description, the
     * launcher icon as thumbnail and the same link pattern as the other targets.
     */
    private static BaseMediaObject getWebpageObj(Activity activity, String title, String id, ShareType shareType) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = title;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        switch (shareType) {
            case Album:
                mediaObject.actionUrl = "http://www.share-site.example/web/AlbumTwo.aspx?id=" + id;
                break;
            case Article:
                mediaObject.actionUrl = "http://www.share-site.example/web/ArticleDetails.aspx?id=" + id;
                break;
        }
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
}
