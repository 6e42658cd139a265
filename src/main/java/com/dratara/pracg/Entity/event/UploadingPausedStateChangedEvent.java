/*
 * Has no fields, so only the type of an instance carries meaning.
 */
package com.dratara.pracg.Entity.event;

public class UploadingPausedStateChangedEvent {

}
