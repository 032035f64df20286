/*
 * Declares the two callback interfaces through which an upload list and its rows talk. The list
 * passes window visibility down, while rows report finished or stopped uploads and register for
 * visibility.
 */
package com.gartetor.cloud.upload;

import com.elnoren.upload.entity.UploadFileInfo;

/** 上传列表和它的各行之间的约定 */
public class UploadOperation {
    /** 列表显示和隐藏时通知各行 */
    public interface WindowListener {
        void onWindowHidden();

        void onWindowShow();
    }

    /** 行告诉列表: 上传完成, 上传停止 (取消或出错); 行显示时登记为 WindowListener */
    public interface UploadViewEventAdapter {
        void onFinishUpload(UploadFileInfo info);

        void onRemoveUpload(UploadFileInfo info);

        void addWindowListener(WindowListener listener);

        void removeWindowListener(WindowListener listener);
    }
}
