/*
 * Groups an icon URL, a username and a user ID as public mutable strings.
 */
package com.dratara.pracg.Entity;

public class SimpleUserEntity {
    public String iconUrl;
    public String username;
    public String userID;
}
