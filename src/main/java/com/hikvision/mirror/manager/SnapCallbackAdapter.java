/*
 * Binder callback sent with a snapshot request that turns the remote's replies into SnapCallback
 * results. A notify reply reports failure. An event reply is parsed with NotificationParser and
 * reports success with the path of the first file in its list.
 */
package com.hikvision.mirror.manager;

import com.hikvision.mirror.bean.FileModel;
import com.hikvision.mirror.bean.NotificationModel;
import com.hikvision.mirror.interfaces.SnapCallback;
import com.hikvision.mirror.util.Logger;
import com.hikvision.mirror.util.NotificationParser;
import com.hikvision.aidl.MsgCallbackNotificationWithKeyStub;

import java.util.List;

/**
 * 从服务端获取图片，callback是拍照回调监听
 */
class SnapCallbackAdapter extends MsgCallbackNotificationWithKeyStub{
    final SnapManager manager;
    final SnapCallback callback;

    SnapCallbackAdapter(SnapManager manager, SnapCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onMessageWithKey(int msgId, int msgNo, int chanNo, String rval) {
      //接口默认不需要实现此方法。
    }

    @Override
    public void onNotifyWithKey(int msgId, int msgNo, int chanNo, String rval) {
        // Any notify call counts as a failed snapshot; its arguments are ignored.
        if(callback != null){
            callback.onSnapResult(false,null);
        }
    }

    @Override
    public void onEventWithKey(int msgId, int msgNo, int chanNo, String rval) {
        NotificationModel model = NotificationParser.parseNotification(rval);//解析出url
        List<FileModel> fileModels=model.getFileList();
        // When the list is null or empty nothing is reported, so the callback gets neither success
        // nor failure for that event.
        if(fileModels != null && !fileModels.isEmpty()){
            String path = fileModels.get(0).getFilePath();//获取图片文件
            // Uses SnapManager's package-private TAG so both classes log under the same tag.
            Logger.info(manager.TAG,"onNotification() name is "+path);
            if(callback != null){  //callback是拍照回调监听
                callback.onSnapResult(true,path);
            }
        }
    }
}
