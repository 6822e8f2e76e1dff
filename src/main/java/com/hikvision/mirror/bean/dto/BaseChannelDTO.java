/*
 * Serialises a command that carries only a channel number: toJSONString builds {"msgId": msgID,
 * "token": -1, "param": {"chanNo": mChanNo}} through the shared addParamObject helper from
 * BaseDTO.
 */
package com.hikvision.mirror.bean.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带通道号的基类
 *
 */
public class BaseChannelDTO extends BaseDTO {
    /**
     * Channel number sent as chanNo; stays 1 unless setChanNo is called.
     */
    protected int mChanNo = 1;

    public void setChanNo(int chanNo) {
        this.mChanNo = chanNo;
    }

    @Override
    public String toJSONString() {
        JSONObject jsonMessage = new JSONObject();
        JSONObject jsonParam;
        try {
            jsonMessage.put(MSG_ID, msgID);

            jsonParam = new JSONObject();
            jsonParam.put(CHAN_NO, mChanNo);
            addParamObject(jsonMessage, jsonParam);
            return jsonMessage.toString();
        } catch (JSONException e) {
            // ignore
        }
        return "";
    }
}
