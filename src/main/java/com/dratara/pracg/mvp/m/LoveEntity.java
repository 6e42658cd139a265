/*
 * Mutable data holder with the same five fields as LikeEntity: article title, creation time as
 * text, acting AVUser, and the operation and object strings.
 */
package com.dratara.pracg.mvp.m;

import com.avos.avoscloud.AVUser;

public class LoveEntity {

	private String articleTitle;
	/**
	 * No constructor is declared, so this and every other field stays null until its setter is
	 * called.
	 */
	private String createAt;
	private AVUser operateUser;
	private String target;//操作
	private String object;

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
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
