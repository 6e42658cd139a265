// Stand-in for the class schema that LeanCloud's server (com.avos.avoscloud) held for the app's
// classes: the default a new row gets in each column that the app's readers filter on, compare or
// sort by and that no writer of the app sets on create. AVStore starts every new row from it.
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class ClassSchema {
    /** Stands for the new row's creation time. */
    private static final Object CREATED_AT = new Object();

    /** Class, column, default. */
    private static final Object[][] DEFAULTS = {
            {"CircleArticle", "type", "普通"},
            {"CircleArticle", "istop", "不置顶"},
            {"CircleArticle", "reply", 0},
            {"CircleArticle", "admire", 0},
            {"CircleArticle", "collect", 0},
            {"CircleArticle", "hot_value", 0},
            {"CircleArticle", "lastreply", CREATED_AT},
            {"TRCircleArticle", "istop", 0},
            {"TRCircleArticle", "type", 0},
            {"TRCircleArticle", "lastreply", CREATED_AT},
            {"MessageFlow", "isWatch", false},
    };

    private ClassSchema() {
    }

    /** The defaults of a new row of the class, created at the given time. */
    static Map<String, Object> newRow(String className, Date createdAt) {
        Map<String, Object> row = new HashMap<>();
        for (Object[] column : DEFAULTS) {
            if (column[0].equals(className)) {
                row.put((String) column[1], column[2] == CREATED_AT ? createdAt : column[2]);
            }
        }
        return row;
    }
}
