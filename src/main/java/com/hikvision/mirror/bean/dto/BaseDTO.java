/*
 * Holds the message id and token number shared by command objects, plus the JSON keys they use;
 * subclasses override toJSONString and call addParamObject to wrap their parameters in the common
 * envelope.
 */
package com.hikvision.mirror.bean.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>基类
 * 抽离各个命令DTO的共性
 *
 */
public class BaseDTO {
    protected static final String MSG_ID = "msgId";
    protected static final String PARAM = "param";
    protected static final String TOKEN = "token";
    protected static final int INVALID_TOKEN = -1;
    protected static final int MSG_ID_SET_DBA_SETTING = 906;
    protected static final String CHAN_NO = "chanNo";

    /**
     * 消息编号
     */
    protected int msgID;

    protected int tokenNumber;

    public BaseDTO(int msgID) {
        super();
        this.msgID = msgID;
    }

    public BaseDTO() {
        super();
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public int getTokenNumber() {
        return tokenNumber;
    }

    public void setTokenNumber(int mTokenNumber) {
        this.tokenNumber = mTokenNumber;
    }

    /**
     * Default returns an empty string; subclasses that send a message override it.
     */
    public String toJSONString() {
        return "";
    }

    /**
     * Writes the token as the constant INVALID_TOKEN (-1), independent of tokenNumber, and the
     * given object under param, so a message reads {"msgId": ..., "token": -1, "param": {...}}.
     */
    protected void addParamObject(JSONObject jsonMessage, JSONObject jsonParam) throws JSONException {
        jsonMessage.put(TOKEN, INVALID_TOKEN);
        jsonMessage.put(PARAM, jsonParam);

    }
}
