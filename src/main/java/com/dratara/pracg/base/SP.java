/*
 * Key names USER, USER_ID and USER_NAME, each equal to its constant name.
 */
package com.dratara.pracg.base;

public class SP {
    public final static String USER = "USER";
    public final static String USER_ID = "USER_ID";
    public final static String USER_NAME ="USER_NAME" ;

}
