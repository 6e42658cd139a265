package com.dratara.pracg.Entity;

/**
 * 帖子详情的头部
 */
public class CircleArticleHeadEntity {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
