/*
 * Checks TimeFormat's relative labels against times computed from the current clock. Recent times
 * read as seconds, minutes or hours ago, older ones as a plain yyyy-MM-dd date, and future ones as
 * an empty string. Server stamps are parsed as UTC ISO strings, and unparsable text yields 1秒前.
 */
package com.dratara.pracg.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class TimeFormatTest {

    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void formatsAgeByThreshold() {
        // 7500000 ms is 2 h 5 min, which must round down to 2小时前.
        assertEquals("2小时前", TimeFormat.format(ago(7500000L)));
        assertEquals("5分钟前", TimeFormat.format(ago(5 * 60000L + 5000L)));
        assertEquals("30秒前", TimeFormat.format(ago(30500L)));
        assertEquals("", TimeFormat.format(ago(-60000L)));
        Date old = ago(3 * 86400000L);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(old), TimeFormat.format(old));
    }

    @Test
    public void readsServerStampsAsUtc() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("3分钟前", TimeFormat.format(utc.format(ago(3 * 60000L + 10000L))));
        assertEquals("1秒前", TimeFormat.format("not a date"));
    }
}
