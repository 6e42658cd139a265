/*
 * Builds the current user's message feed from MessageFlow rows. These are rows where the user owns
 * the article or the parent comment and did not perform the action, newest first, 20 per page.
 * fetchData loads the first page and fetchMore loads any given page. Both hand non-empty results
 * to handleData. handleData dispatches each row by its type string to a builder that appends a
 * view entity to one shared Items list. It then passes that list to setData or setMore and marks
 * the delivered rows as watched. handleContent condenses an HTML message into a one-line preview
 * for comment and at entries.
 */
package com.dratara.pracg.mvp.p;

import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.dratara.pracg.Entity.FollowMessageEntity;
import com.dratara.pracg.mvp.m.LikeEntity;
import com.dratara.pracg.mvp.m.LoveEntity;
import com.dratara.pracg.mvp.m.MessageAtInArticleCommentEntity;
import com.dratara.pracg.mvp.m.MessageAtInArticleEntity;
import com.dratara.pracg.mvp.m.MessageFlowCommentNoParentEntity;
import com.dratara.pracg.mvp.m.MessageFlowCommentWithParentEntity;
import com.dratara.pracg.mvp.v.MypageView;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.Items;

public class MypagePresenter extends BasePresenter<MypageView> {

    public void fetchData(){
        // 查询 or 语句
        AVQuery<AVObject> q1 = new AVQuery<>("MessageFlow");
        // The rows kept satisfy (articleUser is me OR parentUser is me) AND operateUser is not me,
        // so actions on your own content by yourself are excluded.
        q1.whereEqualTo("articleUser", AVUser.getCurrentUser());
        AVQuery<AVObject> q2 = new AVQuery<>("MessageFlow");
        q2.whereEqualTo("parentUser", AVUser.getCurrentUser());
        AVQuery<AVObject> q3 = new AVQuery<>("MessageFlow");
        q3.whereNotEqualTo("operateUser", AVUser.getCurrentUser());
        AVQuery<AVObject> orQuery = AVQuery.or(Arrays.asList(q1, q2));
        AVQuery<AVObject> messageFlowQuery = AVQuery.and(Arrays.asList(q3, orQuery));

        messageFlowQuery.orderByDescending("createdAt");
        messageFlowQuery.limit(20);
        // The three user pointers are included so that getAVUser in the builders returns users
        // with their fields loaded.
        messageFlowQuery.include("operateUser");
        messageFlowQuery.include("parentUser");
        messageFlowQuery.include("articleUser");
        messageFlowQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    T.l("查到了 " + list.size());
                    // An empty result sends an empty Items to setData, so the view still gets a
                    // first page. A failed query only reaches T.l, and the view is not called.
                    if (list.size() > 0) {
                        handleData(false, list);
                    }else {
                        T.l("啥也没有");
                        if (isViewAttached()) {
                            getView().setData(new Items());
                        }
                    }
                } else {
                    T.l(e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same query as fetchData with an offset of 20*page: page 1 returns rows 21 to 40,
     * and page 0 would repeat fetchData's rows.
     */
    public void fetchMore(final int page) {T.l("fetchmore");
        // 查询 or 语句
        AVQuery<AVObject> q1 = new AVQuery<>("MessageFlow");
        q1.whereEqualTo("articleUser", AVUser.getCurrentUser());
        AVQuery<AVObject> q2 = new AVQuery<>("MessageFlow");
        q2.whereEqualTo("parentUser", AVUser.getCurrentUser());
        AVQuery<AVObject> q3 = new AVQuery<>("MessageFlow");
        q3.whereNotEqualTo("operateUser", AVUser.getCurrentUser());
        AVQuery<AVObject> orQuery = AVQuery.or(Arrays.asList(q1, q2));
        AVQuery<AVObject> messageFlowQuery = AVQuery.and(Arrays.asList(q3, orQuery));

        messageFlowQuery.orderByDescending("createdAt");
        messageFlowQuery.limit(20);
        messageFlowQuery.skip(20*page);
        messageFlowQuery.include("operateUser");
        messageFlowQuery.include("parentUser");
        messageFlowQuery.include("articleUser");
        messageFlowQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    T.l("查到了 " + list.size());
                    // Unlike fetchData, both an empty page and a failed query send null to setMore
                    // rather than an empty Items.
                    if (list.size() > 0) {
                        handleData(true, list);
                    }else {
                        if (isViewAttached()) {
                            getView().setMore(null);
                        }
                    }
                } else {
                    T.l(e.getMessage());
                    if (isViewAttached()) {
                        getView().setMore(null);
                    }
                }
            }
        });
    }


    /**
     * 处理查询的消息
     * @param isLoadmore
     * @param list
     */
    private void handleData(boolean isLoadmore, List<AVObject> list) {
        // Items are added in query order, one per recognised type. Rows with any other type add
        // nothing, so items can be shorter than list.
        Items items = new Items();
        for (AVObject sourceData : list) {
            switch (sourceData.getString("type")) {
                case "comment":
                    handleComment(sourceData, items);
                    break;
                case "like":
                    handleLike(sourceData, items);
                    break;
                case "love":
                    handleLove(sourceData, items);
                    break;
                case "follow":
                    handleFollow(sourceData, items);
                    break;
                case "at":
                    handleAat(sourceData, items);
                    break;
                default:
                    break;

            }
        }
        // The rows are marked watched only after the view has received them, and only while a view
        // is attached. Every row in list is marked, including rows whose type added no item.
        if (isViewAttached()) {
            if (isLoadmore) {
                getView().setMore(items);
            }else{
                getView().setData(items);
            }
            // 回调完成，将该消息设置为已读
            changeToWatched(list);
        }
    }

    /**
     * 处理别人在文章和评论中@你的消息
     * @param sourceData
     * @param items
     */
    private void handleAat(AVObject sourceData, Items items) {
        // The branch depends on commentId. An empty or missing commentId gives an article-level
        // entity with a fixed message. A commentId together with commentClass CircleComment gives
        // a comment entity whose message is condensed by handleContent. Any other commentClass
        // adds nothing.
        String commentClass = sourceData.getString("commentClass");
        String commentId = sourceData.getString("commentId");
        if (TextUtils.isEmpty(commentId)) {
            // 在文章中@，没有评论id
            MessageAtInArticleEntity entity = new MessageAtInArticleEntity();
            entity.setMessage("在文章中at了你");
            entity.setArticleTitle(sourceData.getString("articleTitle"));
            entity.setArticleUser(sourceData.getAVUser("articleUser"));
            entity.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
            entity.setObject(sourceData.getString("object"));
            entity.setOperateUser(sourceData.getAVUser("operateUser"));
            entity.setTarget(sourceData.getString("target"));
            items.add(entity);

        }
        // 在评论中@,有commentId
        else if(commentClass.equals("CircleComment")){
            //文章评论
            MessageAtInArticleCommentEntity entity = new MessageAtInArticleCommentEntity();
            entity.setMessage(handleContent(sourceData.getString("message")));
            entity.setArticleTitle(sourceData.getString("articleTitle"));
            entity.setCommentClass(sourceData.getString("commentClass"));
            entity.setCommentId(sourceData.getString("commentId"));
            entity.setObject(sourceData.getString("object"));
            entity.setTarget(sourceData.getString("target"));
            entity.setArticleUser(sourceData.getAVUser("articleUser"));
            entity.setOperateUser(sourceData.getAVUser("operateUser"));
            entity.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
            items.add(entity);

        }
    }

    /**
     * 将获取到的消息设置为已读
     * @param list
     */
    private void changeToWatched(List<AVObject> list) {
        // getBoolean gives false when isWatch is missing, so such rows are updated too. Each
        // changed row is saved on its own with no callback, so this method never learns whether a
        // save worked.
        for (AVObject avObject : list) {
            if(!avObject.getBoolean("isWatch")){
                avObject.put("isWatch", true);
                avObject.saveInBackground();
            }
        }
    }

    /**
     * 处理关注消息
     * @param sourceData
     * @param items
     */
    private void handleFollow(AVObject sourceData, Items items) {
        // A follow entry carries only the acting user and the formatted creation time, with no
        // article data.
        FollowMessageEntity entity = new FollowMessageEntity();
        entity.setOperateUser(sourceData.getAVUser("operateUser"));
        entity.setTime(TimeFormat.format(sourceData.getCreatedAt()));
        items.add(entity);
    }

    /**
     * 处理love类型的消息
     * @param sourceData
     * @param items
     */
    private void handleLove(AVObject sourceData, Items items) {
        // Reads the same fields as handleLike; only the entity class differs, which lets the list
        // tell the two types apart.
        LoveEntity entity = new LoveEntity();
        entity.setOperateUser(sourceData.getAVUser("operateUser"));
        entity.setObject(sourceData.getString("object"));
        entity.setTarget(sourceData.getString("target"));
        entity.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
        entity.setArticleTitle(sourceData.getString("articleTitle"));
        items.add(entity);
    }

    /**
     * 处理like类型的消息
     * @param sourceData
     * @param items
     */
    private void handleLike(AVObject sourceData, Items items) {
        // Reads the same fields as handleLove but builds a LikeEntity.
        LikeEntity entity = new LikeEntity();
        entity.setOperateUser(sourceData.getAVUser("operateUser"));
        entity.setObject(sourceData.getString("object"));
        entity.setTarget(sourceData.getString("target"));
        entity.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
        entity.setArticleTitle(sourceData.getString("articleTitle"));
        items.add(entity);
    }

    /**
     * 处理评论的消息
     * @param sourceData
     * @param items
     */
    private void handleComment(AVObject sourceData, Items items) {
        // TextUtils.isEmpty treats both null and "" as no parent, which gives the article-level
        // comment entity. A parentCommentId produces the reply entity, which also carries the
        // parent's id, user and content with its tags removed.
        if (TextUtils.isEmpty(sourceData.getString("parentCommentId"))) {
            //回复了自己的文章
            MessageFlowCommentNoParentEntity resultData = new MessageFlowCommentNoParentEntity();
            resultData.setMessage(handleContent(sourceData.getString("message")));
            resultData.setArticleTitle(sourceData.getString("articleTitle"));
            resultData.setCommentClass(sourceData.getString("commentClass"));
            resultData.setCommentId(sourceData.getString("commentId"));
            resultData.setObject(sourceData.getString("object"));
            resultData.setTarget(sourceData.getString("target"));
            resultData.setOperateUser(sourceData.getAVUser("operateUser"));
            resultData.setArticleUser(sourceData.getAVUser("articleUser"));
            resultData.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
            items.add(resultData);
        } else {
            // 回复了自己的评论
            MessageFlowCommentWithParentEntity resultData = new MessageFlowCommentWithParentEntity();
            resultData.setMessage(handleContent(sourceData.getString("message")));
            resultData.setArticleTitle(sourceData.getString("articleTitle"));
            resultData.setCommentClass(sourceData.getString("commentClass"));
            resultData.setCommentId(sourceData.getString("commentId"));
            resultData.setObject(sourceData.getString("object"));
            resultData.setTarget(sourceData.getString("target"));
            resultData.setArticleUser(sourceData.getAVUser("articleUser"));
            resultData.setParentCommentId(sourceData.getString("parentCommentId"));
            resultData.setParentContent(HtmlUtils.htmlRemoveTag(sourceData.getString("parentContent")));
            resultData.setParentUser(sourceData.getAVUser("parentUser"));
            resultData.setOperateUser(sourceData.getAVUser("operateUser"));
            resultData.setCreateAt(TimeFormat.format(sourceData.getCreatedAt()));
            items.add(resultData);
        }
    }

    /**
     * Returns "" for a null or empty message. Otherwise only the first piece from parseHtmlTotext
     * is used, and "..." marks that more pieces follow. If that piece contains http and one of
     * .png, .jpg or .gif, it becomes [图片], or [图片]... when there are two or more pieces. If it
     * contains http without those endings, it is returned unchanged. Otherwise its tags are
     * removed, so the pieces hi and a second part give hi....
     */
    private String handleContent(String message) {
        String result =  "";

        if(!TextUtils.isEmpty(message)){
            List<String> list = HtmlUtils.parseHtmlTotext(message);
            result = list.get(0);

            if (result.contains("http")) {
                if (result.contains(".png") || result.contains(".jpg") || result.contains(".gif")) {
                    // 图片
                    if (list.size() > 1) {
                        result = "[图片]...";
                    }else {
                        result = "[图片]";
                    }
                }
            }
            else {
                if (list.size() > 1) {
                    result = HtmlUtils.htmlRemoveTag(result)+ "...";
                }else {
                    result = HtmlUtils.htmlRemoveTag(result);
                }
            }
        }

        return result;
    }
}
