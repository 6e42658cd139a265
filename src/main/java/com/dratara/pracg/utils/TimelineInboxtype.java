/*
 * String constants for message-flow records: target, object and type match record field names, and
 * the rest are values written into those fields, such as the type of a follow, like or love
 * record.
 */
package com.dratara.pracg.utils;

public class TimelineInboxtype {
	public static final String target = "target";
	public static final String object = "object";
	public static final String type = "type";
	public static final String create = "create";
	public static final String upload = "upload";
	public static final String edit = "edit";
	public static final String love = "love";
	public static final String like = "like";
	public static final String comment = "comment";
	public static final String follow = "follow";
	public static final String message = "message";
	public static final String public_create = "public_create";
	public static final String public_edit = "public_edit";
	public static final String public_love = "public_love";
	public static final String public_like = "public_like";
	public static final String public_comment = "public_comment";
	public static final String public_follow = "public_follow";
	public static final String image = "image";
	/**
	 * It has an underscore suffix because private is a Java keyword, but the stored value has
	 * none.
	 */
	public static final String private_ = "private";
}
