package com.dratara.pracg.service.picupload;

/**
 * 上传队列中的一张照片，由 PhotoUploadManager 持有
 */
public class PhotoUpload {
}
