/*
 * Wraps one private SharedPreferences file, opened by init, with static getters and setters. It
 * stores a cached keyboard height, a writable flag, two colon-joined search histories and the
 * no-picture settings. Each write uses commit(), so it is written synchronously before the method
 * returns. Getters that check for a missing store fall back to fixed defaults (0, true, null). The
 * history and no-picture methods use the store directly, so init must run first.
 */
package com.dratara.pracg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratara.pracg.base.App;

/**
 * SharePerference management class.
 */
public class SharePreferenceManager {
	private static final String WRITABLE_FLAG = "writable";
	private static final String SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
	private static final String SEARCH_HISTORY = "SearchHistory";
	private static final String GALLERY_SEARCH_HISTORY = "GallerySearchHistory";

	private static SharedPreferences sp;

	/**
	 * Only the first call opens the file; later calls, with any context, keep the existing
	 * instance.
	 */
	public static void init(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences("pracgsp", Context.MODE_PRIVATE);

		}
	}

	public static void setCachedKeyboardHeight(int height) {
		if (sp != null) {
			sp.edit().putInt(SOFT_KEYBOARD_HEIGHT, height).commit();
		}
	}

	public static int getCachedKeyboardHeight() {
		if (sp != null) {
			return sp.getInt(SOFT_KEYBOARD_HEIGHT, 0);
		}
		return 0;
	}

	public static void setCachedWritableFlag(boolean value) {
		if (sp != null) {
			sp.edit().putBoolean(WRITABLE_FLAG, value).commit();
		}
	}

	public static boolean getCachedWritableFlag() {
		if (sp != null) {
			return sp.getBoolean(WRITABLE_FLAG, true);
		}
		return true;
	}

	/**
	 * Appends the value after a colon, so a stored "cat" plus "dog" gives "cat:dog". An absent or
	 * empty entry, such as after removeSearchHistory, is replaced by the value alone.
	 */
	public static void setSearchHistory(String value) {
		String history = sp.getString(SEARCH_HISTORY, null);
		if (history != null && !"".equals(history)) {
			String delimited = ":" + value;
			history = history + delimited;
			if (sp != null) {
				sp.edit().putString(SEARCH_HISTORY, history).commit();
			}
		} else {
			sp.edit().putString(SEARCH_HISTORY, value).commit();
		}
	}

	/**
	 * Writes an empty string rather than removing the key, so getSearchHistory then returns ""
	 * instead of null.
	 */
	public static void removeSearchHistory() {
		sp.edit().putString(SEARCH_HISTORY, "").commit();
	}

	public static String getSearchHistory() {
		if (sp != null) {
			return sp.getString(SEARCH_HISTORY, null);
		}
		return null;
	}


	/**
	 * Same append rule as setSearchHistory, kept under a separate key for gallery searches.
	 */
	public static void setGallerySearchHistory(String value) {
		String history = sp.getString(GALLERY_SEARCH_HISTORY, null);
		if (history != null && !"".equals(history)) {
			String delimited = ":" + value;
			history = history + delimited;
			if (sp != null) {
				sp.edit().putString(GALLERY_SEARCH_HISTORY, history).commit();
			}
		} else {
			sp.edit().putString(GALLERY_SEARCH_HISTORY, value).commit();
		}
	}

	public static void removeGallerySearchHistory() {
		sp.edit().putString(GALLERY_SEARCH_HISTORY, "").commit();
	}

	public static String getGallerySearchHistory() {
		if (sp != null) {
			return sp.getString(GALLERY_SEARCH_HISTORY, null);
		}
		return null;
	}

    public static boolean getNoPicMode() {
        return sp.getBoolean("nopic", false);
    }

    /**
     * Also pushes the value into App, so in-memory reads by NetworkChangeUtil agree with the
     * stored setting.
     */
    public static void setNoPicMode(boolean isNopic) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("nopic", isNopic);
        editor.commit();
        App.setNoPicMode(isNopic);
    }

    public static boolean getNeverAskNoPicMode() {
        return sp.getBoolean("noaskpic", false);
    }

    public static void setNeverAskNoPicMode(boolean isNeverask) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("noaskpic", isNeverask);
        editor.commit();
    }
}
