/*
 * Mutable data holder for a comment notification that also carries a parent comment: its id, text
 * and user, alongside the article author, acting AVUser, message, title, operation, object and the
 * comment's own id and class. It has every field of MessageFlowCommentNoParentEntity plus these
 * three, declared again here rather than inherited. No setter validates input.
 */
package com.dratara.pracg.mvp.m;

import com.avos.avoscloud.AVUser;

public class MessageFlowCommentWithParentEntity {

	/**
	 * 评论了你的文章 或者新的评论或者回复你的评论 当被评论的那条评论 不是一个父评论的时候 显示的内容
	 */

	private AVUser articleUser;
	/**
	 * Creation time kept as text; no parsing happens here.
	 */
	private String createAt;
	/**
	 * Set independently of parentUser and parentCommentId; nothing keeps the three consistent.
	 */
	private String parentContent;//父文本
	private AVUser operateUser;//消息发起者
	private AVUser parentUser;//父用户
	private String message;
	private String articleTitle; // 文章标题
	private String target;//操作
	/**
	 * Capitalized field, accessed only through getObject and setObject.
	 */
	private String Object;
	private String	commentId;//动态所属的评论的id
	private String commentClass;// Comment or SubComment
	/**
	 * Separate from commentId; both are plain strings with no format check, and either may be
	 * null.
	 */
	private String parentCommentId;

	public String getParentCommentId() {
		return parentCommentId;
	}

	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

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

	public String getParentContent() {
		return parentContent;
	}

	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}

	public AVUser getOperateUser() {
		return operateUser;
	}

	public void setOperateUser(AVUser operateUser) {
		this.operateUser = operateUser;
	}

	public AVUser getParentUser() {
		return parentUser;
	}

	public void setParentUser(AVUser parentUser) {
		this.parentUser = parentUser;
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
