/*
 * Holds one mention notice: the article's author, the user who mentioned, when it happened, the
 * message text, and the article's title, id and class. Every field is a plain getter and setter
 * pair, with no checks or defaults.
 */
package com.dratara.pracg.mvp.m;

import com.avos.avoscloud.AVUser;

/**
 * 消息：别人在文章中@了你
 */
public class MessageAtInArticleEntity {
    /**
     * Both users are held as AVUser objects rather than id strings.
     */
    private AVUser articleUser;
    private AVUser operateUser;
    /**
     * Kept as a String, unlike the Date fields of AnimCommmentEntity and WikiTopicEntity.
     */
    private String createAt;
    private String message;
    private String articleTitle;
    private String target; //文章id
    private String object; //文章所属的类

    public AVUser getArticleUser() {
        return articleUser;
    }

    public void setArticleUser(AVUser articleUser) {
        this.articleUser = articleUser;
    }

    public AVUser getOperateUser() {
        return operateUser;
    }

    public void setOperateUser(AVUser operateUser) {
        this.operateUser = operateUser;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
