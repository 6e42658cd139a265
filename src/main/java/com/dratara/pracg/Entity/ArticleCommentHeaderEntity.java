package com.dratara.pracg.Entity;

/**
 * 帖子评论回复页的头部：被回复的那条评论，字段与回复相同
 */
public class ArticleCommentHeaderEntity extends ArticleCommentEntity {
}
