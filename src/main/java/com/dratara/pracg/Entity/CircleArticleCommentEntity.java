package com.dratara.pracg.Entity;

/**
 * 帖子页的一条评论，字段与评论的回复相同
 */
public class CircleArticleCommentEntity extends ArticleCommentEntity {
}
