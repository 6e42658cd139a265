/*
 * Mutable data holder for a comment notification without parent data: article author, acting
 * AVUser, message, article title, operation, object, and the related comment's id and class.
 * MessageFlowCommentWithParentEntity holds the same fields plus the parent comment's id, text and
 * user.
 */
package com.dratara.pracg.mvp.m;

import com.avos.avoscloud.AVUser;

public class MessageFlowCommentNoParentEntity {

	/**
	 * 评论了你的文章 或者新的评论或者回复你的评论 当被评论的那条评论是个父评论的时候
	 */

	private AVUser articleUser;
	/**
	 * Creation time kept as text; no date parsing or ordering is done here.
	 */
	private String createAt;
	private AVUser operateUser;
	private String message;//评论内容
	private String articleTitle; //动态所属文章标题
	private String target;//操作
	/**
	 * Capitalized field, read and written only through getObject and setObject.
	 */
	private String Object;
	private String commentId;//动态所属的评论的id
	/**
	 * Free text; nothing here restricts it to those two names.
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
