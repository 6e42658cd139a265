/*
 * Callback that reports the position of a clicked list item.
 */
package com.dratara.pracg.activity.gallery;

/**
 * ITEM点击事件
 */
public interface OnItemCLickListener {
	public void onClick(int position);
}
