/*
 * Builds the JSON message for one channel: toJSONString writes the channel number, the enable and
 * volume-enable flags as 1 or 0, the volume and, when a parameter array is set, an info array of
 * each model's JSON object, then wraps it with addParamObject. The setters only store values, so
 * they must run before toJSONString.
 */
package com.hikvision.mirror.bean.dto;

import com.hikvision.mirror.bean.DbaParamInfoModel;
import com.hikvision.mirror.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDbaSettingDTO extends BaseChannelDTO {

    private boolean isEnable;
    private boolean isVolumeEnable;
    private int mVolume;

    private DbaParamInfoModel[] mParamInfos;

    @Override
    public String toJSONString() {
        JSONObject jsonMessage = new JSONObject();
        JSONObject jsonParam;
        try {
            // The message id is the fixed MSG_ID_SET_DBA_SETTING, not the inherited msgID field.
            jsonMessage.put(MSG_ID, MSG_ID_SET_DBA_SETTING);

            jsonParam = new JSONObject();
            jsonParam.put(BaseDTO.CHAN_NO, mChanNo);
            jsonParam.put("enable", this.isEnable ? 1 : 0);
            jsonParam.put("volumeEnable", this.isVolumeEnable ? 1 : 0);
            jsonParam.put("volume", this.mVolume);
            // With no array set the info key is omitted; an empty array yields "info": [].
            if (mParamInfos != null) {
                Logger.info("qjy", "-->mParamInfos len: " + mParamInfos.length);
                JSONArray info = new JSONArray();
                for (int i = 0; i < mParamInfos.length; i++) {
                    info.put(i, mParamInfos[i].toJSONObject());
                }
                jsonParam.put("info", info);
            }
            addParamObject(jsonMessage, jsonParam);
            return jsonMessage.toString();
        } catch (JSONException e) {
            // ignore
        }
        // Reached only after a caught JSONException; callers get an empty string instead of an
        // exception.
        return "";
    }


    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public void setVolumeEnable(boolean volumeEnable) {
        this.isVolumeEnable = volumeEnable;
    }

    public void setVolume(int volume) {
        this.mVolume = volume;
    }

    public void setParamInfos(DbaParamInfoModel[] infos) {
        this.mParamInfos = infos;
    }
}
