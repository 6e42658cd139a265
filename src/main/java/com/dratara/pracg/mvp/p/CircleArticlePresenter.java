package com.dratara.pracg.mvp.p;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.dratara.pracg.Entity.CircleArticleHeadEntity;
import com.dratara.pracg.mvp.v.CircleArticleView;
import com.dratara.pracg.utils.TimeFormat;

import java.util.Date;

/**
 * Loads the head of one circle article, with its author and group embedded in the same response.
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
                    // Author and group are expected to be present; include makes their fields
                    // readable without another request.
                    String username= avObject.getAVObject("author").getString("username");
                    String icon=avObject.getAVObject("author").getString("icon");
                    Date dateTime=avObject.getCreatedAt();
                    String dateString= TimeFormat.format(dateTime);
                    AVObject group=avObject.getAVObject("group");
                    String gname=group.getString("name");
                    String glogo=group.getString("logo");

                    if(isViewAttached()){
                        getView().setHeadData(circleArticleHeadEntity);
                    }
                }
            }
        });
    }
    public void getComment(int page,int count){

    }

}
