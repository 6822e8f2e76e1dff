/*
 * Applies three settings. Volume goes straight to the platform AudioManager music stream. The
 * volume-enable flag is stored as text through ProviderHelper. The DBA enable switch is sent as a
 * JSON parameter to the remote record service. Each method does nothing when the context is null,
 * and the remote call is also skipped when ServiceClient returns no service.
 */
package com.hikvision.mirror.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;
import android.util.Log;

import com.hikvision.mirror.bean.dto.SetDbaSettingDTO;
import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.service.ServiceClient;
import com.hikvision.mirror.util.ProviderConstants;
import com.hikvision.mirror.util.ProviderHelper;
import com.hikvision.aidl.RecordHttpService;

/**
 * Dba管理类
 */
public class DbaManager {
    private final String TAG = DbaManager.class.getName();
    private static DbaManager instance;

    public static DbaManager getInstance() {
        if (instance == null) {
            synchronized (SnapManager.class) {
                if (instance == null) {
                    instance = new DbaManager();
                }
            }
        }
        return instance;
    }

    /**
     * 通过系统的AudioManager 设置音量
     * @param value
     */
    public void setVolume(Context context,int value) {
        // Negative values are ignored; any other value is passed to AudioManager as is.
        if(context == null || value < 0){
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // FLAG_PLAY_SOUND has the platform play its feedback sound on the change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 将音量可用设置进db
     * @param isEnable
     */
    public void setVolumeEnable(Context context,boolean isEnable) {
        if(context != null){
            // The boolean is saved as the string "true" or "false" under DBA_VOLUME_ENABLE_KEY.
            ProviderHelper.putValue(context,ProviderConstants.OTHER_URI,Constants.DBA_VOLUME_ENABLE_KEY,String.valueOf(isEnable));
        }
    }

    /**
     * 启用、关闭 DBA
     *
     * @param isEnable
     */
    public void setEnable(Context context,boolean isEnable) {
        if(context == null){
            return;
        }
        // Only the enable flag is set on the DTO before it is turned into the JSON text that is
        // sent.
        SetDbaSettingDTO params = new SetDbaSettingDTO();
        params.setEnable(isEnable);
        final String paramStr = params.toJSONString();
        Log.d(TAG, "-->params: " + paramStr);
        //通过recordHttpService 的方法进行设置
        RecordHttpService recordHttpService=ServiceClient.getInstance().getProcessService();
        // A null service here means the setting is silently dropped.
        if(recordHttpService != null){
            try {
                recordHttpService.startRecording(Constants.MSG_ID_DBA_SETTING, Constants.MSG_ID_DBA_SETTING,new String[]{paramStr},null);
            } catch (RemoteException e) {
                // A failed transaction is only printed; the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

}
