package com.hikvision.mirror;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.hikvision.mirror.interfaces.DataListener;
import com.hikvision.mirror.interfaces.SnapCallback;
import com.hikvision.mirror.manager.DbaManager;
import com.hikvision.mirror.manager.PreviewManager;
import com.hikvision.mirror.manager.SnapManager;
import com.hikvision.mirror.service.ServiceClient;

/**
 * Entry point of the SDK. Each call forwards to a manager singleton. init must run first: the
 * volume, DBA and preview calls pass the stored context, and the volume and DBA managers do
 * nothing while it is null.
 */
public class HikMirrorApi {

    private Context mContext;

    private static HikMirrorApi mInstance;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static HikMirrorApi getInstance() {
        if (mInstance == null) {
            synchronized (HikMirrorApi.class) {
                if (mInstance == null) {
                    mInstance = new HikMirrorApi();
                }
            }
        }
        return mInstance;
    }

    /**
     * Initializes the SDK
     * @param context
     */
    public void init(Context context){
        // The context is kept for the later manager calls that need it.
        mContext = context;
        ServiceClient.getInstance().init(mContext); // 服务初始化
    }

    /**
     * Take a photo
     * @param channel
     */
    public void startSnap(int channel,SnapCallback callback) {
        SnapManager.getInstance().takeSnapshot(channel, callback);
    }

    /**
     * Download a file
     * @param url
     * @param dataListener
     */
    public void downSnapFile(String url, DataListener dataListener){
        // An empty url with a listener reports failure at once and starts no download.
        if(TextUtils.isEmpty(url) && dataListener != null){
            dataListener.onDownloadOver(false);
        }else{
            SnapManager.getInstance().downloadSnapFile(url,dataListener);
        }
    }

    /**
     * Set the device volume
     * @param value
     */
    public void setDBAVolume(int value) {
        DbaManager.getInstance().setVolume(mContext,value);
    }

    /**
     * Control the device volume is usable
     * @param isEnable
     */
    public void setDBAVolumeEnable(boolean isEnable) {
        DbaManager.getInstance().setVolumeEnable(mContext,isEnable);
    }

    /**
     * Control the device is usable
     * @param isEnable
     */
    public void setDBAEnable(boolean isEnable) {
        DbaManager.getInstance().setEnable(mContext,isEnable);
    }

    /**
     * Start live preview
     * @param channel
     * @param surface
     */
    public void startPreview(int channel, SurfaceHolder surface) {
        PreviewManager.getInstance().startPreview(mContext,channel, surface);
    }

    /**
     * Stop live preview
     * @param channel
     */
    public void stopPreview(int channel) {
        PreviewManager.getInstance().stopPreview(channel);
    }

}
