/*
 * Mutable data holder for an @-mention inside an article comment, pairing the article's author and
 * the acting AVUser with the message text, article title, operation, object, and the id and class
 * name of the related comment. Setters store values unchecked.
 */
package com.dratara.pracg.mvp.m;

import com.avos.avoscloud.AVUser;

/**
 * 文章评论框被@的实体
 */
public class MessageAtInArticleCommentEntity {

	/**
	 * Kept separate from operateUser; nothing here links or compares the two users.
	 */
	private AVUser articleUser;
	private String createAt;
	private AVUser operateUser;
	private String message;
	private String articleTitle; // 文章标题
	private String target;//操作
	/**
	 * Capitalized field name; setObject can assign it without this because its parameter is
	 * lowercase.
	 */
	private String Object;
	private String	commentId;//动态所属的评论的id
	/**
	 * Stored as free text; no check restricts it to those two values.
	 */
	private String commentClass;// Comment or SubComment

	public AVUser getArticleUser() {
		return articleUser;
	}

	public void setArticleUser(AVUser articleUser) {
		this.articleUser = articleUser;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public AVUser getOperateUser() {
		return operateUser;
	}

	public void setOperateUser(AVUser operateUser) {
		this.operateUser = operateUser;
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
		return Object;
	}

	public void setObject(String object) {
		Object = object;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentClass() {
		return commentClass;
	}

	public void setCommentClass(String commentClass) {
		this.commentClass = commentClass;
	}
}
