/*
 * Starts snapshots through the remote record service and downloads result files. takeSnapshot
 * sends a snap message with a SnapCallbackAdapter, which later reports the photo path or a failure
 * to the caller's SnapCallback. downloadSnapFile passes a URL and listener to a new
 * FileDownloader.
 */
package com.hikvision.mirror.manager;

import android.os.RemoteException;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.net.FileDownloader;
import com.hikvision.mirror.interfaces.DataListener;
import com.hikvision.mirror.interfaces.SnapCallback;
import com.hikvision.mirror.service.ServiceClient;
import com.hikvision.mirror.util.Logger;
import com.hikvision.aidl.RecordHttpService;

/**
 * 拍照管理类
 */
public class SnapManager {
    /**
     * Package-private so that SnapCallbackAdapter can log under it.
     */
    final String TAG = SnapManager.class.getName();
    private static SnapManager instance;

    public static SnapManager getInstance() {
        if (instance == null) {
            synchronized (SnapManager.class) {
                if (instance == null) {
                    instance = new SnapManager();
                }
            }

        }
        return instance;
    }

    /**
     * 拍照方法
     * @param chanNo 拍照通道
     * @param callback 拍照回调监听
     */
    public void takeSnapshot(int chanNo, SnapCallback callback) {
        // Example: channel 2 gives the params {"2", "5"}; the channel travels in this array, since
        // the chanNo argument of the remote call is fixed at 0.
        String[] params= new String[]{String.valueOf(chanNo),"5"};//String[]创建此数组,其中第一个参数是通道号，第二个参数是类型
        RecordHttpService recordHttpService =ServiceClient.getInstance().getProcessService();//通过获取recordHttpService 进行操作
        if (recordHttpService != null){
            try {
                //通过recordHttpService.startRecordingNotify 获取回调
                recordHttpService.startRecordingNotify(Constants.MSG_ID_SNAP,Constants.MSG_ID_SNAP,0,params,new SnapCallbackAdapter(this,callback));
            } catch (RemoteException e) {
                e.printStackTrace();
                // Only a failed transaction reports failure; a missing service is just logged and
                // the callback is never called.
                if (callback != null) {
                    callback.onSnapResult(false, null);
                }
            }
        }else {
            Logger.debug(TAG,"recordHttpService == null");
        }

    }

    /**
     * 下载文件
     * @param url
     * @param listener
     */
    public void downloadSnapFile(String url ,DataListener listener){
        // No URL check is made here; a new downloader is created and started for every call.
        new FileDownloader(url,listener).start();
    }
}
