/*
 * Callbacks that report a send's outcome; a failure carries an error message.
 */
package com.dratara.pracg.mvp.v;

public interface CreateCommnetView {

    public void sendSuccess();

    public void sendFailed(String errMsg);
}
