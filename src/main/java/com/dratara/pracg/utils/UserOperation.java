/*
 * Wraps backend writes for social actions: following users, comics and anime, recording
 * MessageFlow notice records for comments, likes, loves and mentions, and undoing comic and anime
 * follows. Every record is an AVObject saved in the background. Methods that take an OnHandle
 * report the outcome through it from the save or query callback, while like, love and the mention
 * methods report nothing. Comment notices go through PushManager.pushMessage only after the record
 * saves, but mention notices are sent right away without waiting on the save. Only the three
 * follow methods check for a logged-in user.
 */
package com.dratara.pracg.utils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.SaveCallback;
import com.dratara.pracg.chat.service.PushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserOperation {
	/**
	 * Follows through the backend's user follow call, then writes a follow MessageFlow record with
	 * the current user as operator and the followed user as articleUser.
	 */
	public static void followUser(final String userid, final OnHandle onHandle) {
		if (AVUser.getCurrentUser() == null) {
			onHandle.onFailed("尚未登录");
		} else {
			// The MessageFlow record is saved only after the follow succeeds. onSuccess fires after
			// that save; if the record save fails, the follow still stands and the failure is only logged.
			AVUser.getCurrentUser().followInBackground(userid, new FollowCallback() {
				@Override
				public void done(AVObject object, AVException e) {
					if (e == null) {
						final AVObject status = new AVObject("MessageFlow");
						status.put("operateUser", AVUser.getCurrentUser());
						// object names the target class, here the user class, and type follow
						// marks the kind of record.
						status.put(TimelineInboxtype.object, "_User");
						AVObject user = AVObject.createWithoutData("_User", userid);
						status.put("articleUser", user);
						status.put("message", "关注");
						status.put(TimelineInboxtype.type, TimelineInboxtype.follow);
						status.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e == null) {
									T.l("status send success");
									onHandle.onSuccess();
								} else {
									T.l("status send failed");
									T.l(e.getMessage());
									onHandle.onSuccess();
								}
							}
						});
					} else {
						// Code 137 is reported as already followed. Other errors pass their
						// message to onFailed.
						if (e.getCode() == 137) {
							onHandle.onFailed("该用户已被关注");
						} else {
							onHandle.onFailed(e.getMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Each call saves a new relation row without checking for an existing one, so repeated calls
	 * add duplicates; unFollowComic removes every matching row.
	 */
	public static void followComic(final String id, final OnHandle onHandle) {
		if (AVUser.getCurrentUser() == null) {
			onHandle.onFailed("尚未登录");
		} else {
			// The relation row links the current user to a WikiBook pointer built from the id
			// without fetching it.
			AVObject object = new AVObject("WikiBook_UserRelation");
			object.put("user", AVUser.getCurrentUser());
			object.put("book", AVObject.createWithoutData("WikiBook", id));
			object.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						onHandle.onSuccess();
					} else {
						onHandle.onFailed(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Works like followComic but for anime, with the pointer stored under the anime field.
	 */
	public static void followAnim(final String id, final OnHandle onHandle) {
		if (AVUser.getCurrentUser() == null) {
			onHandle.onFailed("尚未登录");
		} else {
			AVObject object = new AVObject("WikiAnime_UserRelation");
			object.put("user", AVUser.getCurrentUser());
			object.put("anime", AVObject.createWithoutData("WikiAnime", id));
			object.saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (e == null) {
						onHandle.onSuccess();
					} else {
						onHandle.onFailed(e.getMessage());
					}
				}
			});
		}
	}

	/*===========MessageFlow===========*/
	public static void commentArticleToMessage(String commentId, String commentClass, String target,
			String object, String message, String articleUser, String articleTitle, OnHandle onHandle) {
		// Used for a top-level comment: records who commented on whose article, and after a
		// successful save pushes a reply notice to the article author unless the commenter is that
		// author.
		T.l("commentArticleToMessage short method");
		final AVObject status = new AVObject("MessageFlow");
		status.put("commentId", commentId);
		status.put("commentClass", commentClass);
		status.put("target", target);
		status.put("object", object);
		status.put("message", message);
		// type comment marks the record for the inbox; articleUser is stored as a pointer built
		// from the id, not fetched.
		status.put("type", "comment");
		status.put("articleUser", AVObject.createWithoutData("_User", articleUser));
		status.put("articleTitle", articleTitle);
		status.put("operateUser", AVUser.getCurrentUser());
		status.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					onHandle.onSuccess();
					// This comparison keeps users from being notified about comments on their own
					// articles; articleUser must be non-null here.
					if (!articleUser.equals(AVUser.getCurrentUser().getObjectId())) {
						PushManager.getInstance()
								.pushMessage(
										articleUser,
										"@" + AVUser.getCurrentUser().getUsername() + " 回复了您的帖子 "
												+ articleTitle);
					}
				} else {
					onHandle.onFailed(e.getMessage());
				}
			}
		});
	}

	/**
	 * 评论
	 */
	public static void commentArticleToMessage(String commentId, String commentClass, String target,
			String object, String message, String articleUser, String articleTitle, String parentCommentId,
			String parentCommentClass, final String parentUser, String parentContent, OnHandle onHandle) {
		// For a reply to another comment, the record also carries the parent comment's id, class,
		// text and author, so the reply notice can show what was answered.
		T.l("commentArticleToMessage long method");
		T.l("parentUser " + parentUser);
		final AVObject status = new AVObject("MessageFlow");
		status.put("commentId", commentId);
		status.put("commentClass", commentClass);
		status.put("target", target);
		status.put("object", object);
		status.put("parentCommentId", parentCommentId);
		status.put("parentCommentClass", parentCommentClass);
		status.put("parentContent", parentContent);
		status.put("parentUser", AVObject.createWithoutData("_User", parentUser));
		status.put("message", message);
		status.put("articleUser", AVObject.createWithoutData("_User", articleUser));
		status.put("articleTitle", articleTitle);
		status.put("type", "comment");
		status.put("operateUser", AVUser.getCurrentUser());
		status.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					onHandle.onSuccess();
					T.l("messageFlow Success " + status.getObjectId());
					if (!articleUser.equals(AVUser.getCurrentUser().getObjectId())) {
						PushManager.getInstance()
								.pushMessage(
										articleUser,
										"@" + AVUser.getCurrentUser().getUsername() + " 回复了您的帖子 "
												+ articleTitle);
					}
					// Checked separately from the article author, so a user who wrote both the
					// article and the parent comment receives both pushes.
					if (!parentUser.equals(AVUser.getCurrentUser().getObjectId())) {
						PushManager.getInstance()
								.pushMessage(parentUser,
										"@" + AVUser.getCurrentUser().getUsername() + " 回复了您的评论");
					}
				} else {
					onHandle.onFailed(e.getMessage());
				}
			}
		});
	}

	/**
	 * 文章点赞
	 */
	public static void like(final String target, final String articleTitle, final String articleUserID) {
		// Saves a like record without waiting; no outcome reaches the caller, and a failed save
		// goes unreported.
		final AVObject status = new AVObject("MessageFlow");
		status.put("object", "CircleArticle");
		status.put("target", target);
		status.put("operateUser", AVUser.getCurrentUser());
		status.put("articleUser", AVObject.createWithoutData("_User", articleUserID));
		status.put("articleTitle", articleTitle);
		status.put("type", TimelineInboxtype.like);
		status.put("message", "赞");
		status.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					T.l("like success");
				}
			}
		});
	}

	/**
	 * 文章收藏
	 */
	public static void love(final String target, final String articleTitle, final String articleUserID) {
		// Same record shape as like, with type love and message 收藏.
		final AVObject status = new AVObject("MessageFlow");
		status.put("object", "CircleArticle");
		status.put("target", target);
		status.put("operateUser", AVUser.getCurrentUser());
		status.put("articleUser", AVObject.createWithoutData("_User", articleUserID));
		status.put("articleTitle", articleTitle);
		status.put("type", TimelineInboxtype.love);
		status.put("message", "收藏");
		status.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					T.l("like success");
				}
			}
		});

	}

	/**
	 * 文章评论 提及用户
	 */
	public static void mentionUserInArticleComment(HashMap<String, String> usersid, final String comment,
			String commentId, String articleId, String title) {
		// A null map is only passed to T.l; an empty one sends nothing.
		if (usersid == null) {
			T.l("usersid is null");
		} else {
			T.l("mentionUserInArticleComment " + usersid.toString());
			// Keys are ignored and each value is a user id. Every entry gets its own at record and
			// push, so the same id under two keys is notified twice, and the commenter is not
			// excluded.
			for (String key : usersid.keySet()) {
				final String user = usersid.get(key);
				final AVObject status = new AVObject("MessageFlow");
				status.put("object", "CircleArticle");
				status.put("target", articleId);
				status.put("operateUser", AVUser.getCurrentUser());
				status.put("articleUser", AVObject.createWithoutData("_User", user));
				status.put("articleTitle", title);
				status.put("type", "at");
				status.put("commentId", commentId);
				status.put("commentClass", "CircleComment");
				status.put("message", comment);
				// The push is sent without waiting for this save, so it can arrive even if the
				// record is never stored.
				status.saveInBackground();
				PushManager.getInstance().pushMessage(
						user,
						"@" + AVUser.getCurrentUser().getUsername() + " 在评论中提到了您");
			}
		}
	}

	/**
	 * wiki评论 提及用户
	 */
	public static void mentionUserInWikiComment(List<String> users, final String targetId,
			final String objectClassName, final String comment, final String commentId,
			final String commentClassName, final String title) {
		// Same per-user loop as the article version, but over a list and with caller-given target
		// and comment classes, so a repeated id repeats the notice.
		if (users == null) {
			T.l("usersid is null");
		} else {
			for (String user : users) {
				final AVObject status = new AVObject("MessageFlow");
				status.put("object", objectClassName);
				status.put("target", targetId);
				status.put("operateUser", AVUser.getCurrentUser());
				status.put("articleUser", AVObject.createWithoutData("_User", user));
				status.put("articleTitle", title);
				status.put("type", "at");
				status.put("commentId", commentId);
				status.put("commentClass", commentClassName);
				status.put("message", comment);
				status.saveInBackground();
				PushManager.getInstance().pushMessage(
						user,
						"@" + AVUser.getCurrentUser().getUsername() + " 在百科评论中提到了您");
			}
		}
	}

	/**
	 * 提及用户
	 */
	public static void mentionUserInArticle(HashMap<String, String> usersid, String articleId, String title) {
		// Records mentions in the article body itself, without a comment id, and pushes a notice
		// that names the article title.
		if (usersid == null) {
			T.l("usersid is null");
		} else {
			for (String key : usersid.keySet()) {
				final String user = usersid.get(key);
				final AVObject status = new AVObject("MessageFlow");
				status.put("object", "CircleArticle");
				status.put("target", articleId);
				status.put("operateUser", AVUser.getCurrentUser());
				status.put("articleUser", AVObject.createWithoutData("_User", user));
				status.put("articleTitle", title);
				status.put("type", "at");
				status.put("message", "在文章中提到了您");
				status.saveInBackground();
				PushManager.getInstance()
						.pushMessage(
								user,
								"@" + AVUser.getCurrentUser().getUsername() + " 在文章《"
										+ title + "》中提到了您");
			}
		}
	}

	/*=============取消关注=============*/
	public static void unFollowComic(String id, final OnHandle onHandle) {
		AVQuery<AVObject> query1 = new AVQuery<AVObject>("WikiBook_UserRelation");
		query1.whereEqualTo("book", AVObject.createWithoutData("WikiBook", id));

		AVQuery<AVObject> query2 = new AVQuery<AVObject>("WikiBook_UserRelation");
		query2.whereEqualTo("user", AVUser.getCurrentUser());

		// Matches rows where both the book pointer and the current user agree, by combining two
		// single-field queries with AND.
		AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
		// A failed query goes to onFailed and returns before any delete.
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> results, AVException e) {
				if (e != null) {
					onHandle.onFailed(e.getMessage());
					return;
				}
				// Every match is deleted, which also clears duplicate rows left by repeated
				// followComic calls; an empty result still counts as success.
				if (results != null && results.size() > 0) {
					for (AVObject avObject : results) {
						avObject.deleteInBackground();
					}
				}
				// Called after a successful query, before the deletes finish.
				onHandle.onSuccess();
			}
		});
	}

	/**
	 * Mirrors unFollowComic against the anime relation class.
	 */
	public static void unFollowAnim(String id, final OnHandle onHandle) {
		AVQuery<AVObject> query1 = new AVQuery<AVObject>("WikiAnime_UserRelation");
		query1.whereEqualTo("anime", AVObject.createWithoutData("WikiAnime", id));

		AVQuery<AVObject> query2 = new AVQuery<AVObject>("WikiAnime_UserRelation");
		query2.whereEqualTo("user", AVUser.getCurrentUser());

		AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> results, AVException e) {
				if (e != null) {
					onHandle.onFailed(e.getMessage());
					return;
				}
				if (results != null && results.size() > 0) {
					for (AVObject avObject : results) {
						avObject.deleteInBackground();
					}
				}
				// Called after a successful query, before the deletes finish.
				onHandle.onSuccess();
			}
		});
	}

	/**
	 * onFailed receives a display message, either fixed Chinese text or the backend's error
	 * message.
	 */
	public interface OnHandle {
		public void onSuccess();

		public void onFailed(String err);
	}

}
