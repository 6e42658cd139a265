package com.dratara.pracg.Entity.event;

/**
 * 通知上传有所修改
 */
public class UploadsModifiedEvent {

}
