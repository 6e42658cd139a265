package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.CircleArticleCommentEntity;
import com.dratara.pracg.Entity.CircleArticleHeadEntity;
import com.dratara.pracg.mvp.v.CircleArticleView;
import com.dratara.pracg.utils.HtmlUtils;
import com.dratara.pracg.utils.T;
import com.dratara.pracg.utils.TimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the head of one circle article, with its author and any group embedded in the same response,
 * then its comments page by page.
 */
public class CircleArticlePresenter extends BasePresenter<CircleArticleView> {
    private String articleID;
    public void getHeadData(String articleID){
        this.articleID=articleID;
        AVQuery<AVObject> query = new AVQuery<>("CircleArticle");
        query.include("author");
        query.include("group");
        query.getInBackground(articleID, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                // On any error the callback does nothing, so the view keeps whatever head it had.
                if(e==null){
                    CircleArticleHeadEntity circleArticleHeadEntity=new CircleArticleHeadEntity();
                    String content=avObject.getString("content");
                   circleArticleHeadEntity.setContent(content);
                    String title=avObject.getString("title");
                    // The author is always present; a topic written in the app is linked by tag and
                    // has no group, so its head shows no circle. include makes their fields readable
                    // without another request.
                    String username= avObject.getAVObject("author").getString("username");
                    String icon=avObject.getAVObject("author").getString("icon");
                    Date dateTime=avObject.getCreatedAt();
                    String dateString= TimeFormat.format(dateTime);
                    AVObject group=avObject.getAVObject("group");
                    String gname=group==null?null:group.getString("name");
                    String glogo=group==null?null:group.getString("logo");
                    circleArticleHeadEntity.setTitle(title);
                    circleArticleHeadEntity.setUsername(username);
                    circleArticleHeadEntity.setIcon(icon);
                    circleArticleHeadEntity.setDateString(dateString);
                    circleArticleHeadEntity.setGname(gname);
                    circleArticleHeadEntity.setGlogo(glogo);
                    // The topic's first picture, shared with its title; "" when it has none.
                    circleArticleHeadEntity.setImage(avObject.getJSONArray("image").optString(0));

                    if(isViewAttached()){
                        getView().setHeadData(circleArticleHeadEntity);
                    }
                }
            }
        });
    }
    /**
     * One page of the article's own comments (replies to a comment carry parent_id and are left
     * to AllArticleCommentReplyActivity), oldest first, each with its author.
     */
    public void getComment(int page,int count){
        AVQuery<AVObject> query = new AVQuery<>("CircleComment");
        query.whereEqualTo("article", AVObject.createWithoutData("CircleArticle", articleID));
        query.whereDoesNotExist("parent_id");
        query.include("author");
        query.orderByAscending("createdAt");
        query.limit(count);
        query.skip(page*count);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e!=null){
                    T.s("网络连接错误");
                    return;
                }
                List<CircleArticleCommentEntity> comments=new ArrayList<>();
                for(AVObject commentObject:list){
                    CircleArticleCommentEntity entity=new CircleArticleCommentEntity();
                    entity.setContents(HtmlUtils.parseHtml(commentObject.getString("content")));
                    entity.setUsername(commentObject.getAVObject("author").getString("username"));
                    entity.setIcon(commentObject.getAVObject("author").getString("icon"));
                    entity.setUserid(commentObject.getAVObject("author").getObjectId());
                    entity.setTime(commentObject.getCreatedAt());
                    entity.setObjectid(commentObject.getObjectId());
                    comments.add(entity);
                }
                if(isViewAttached()){
                    getView().setCommentData(comments);
                }
            }
        });
    }

}
