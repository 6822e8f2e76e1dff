/*
 * Holds snapshot parameters (a count, an interval, and upload and save flags) and converts them to
 * and from a JSONObject, with each boolean stored as 1 or 0.
 */
package com.hikvision.mirror.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截图参数
 */
public class SnapshotParamModel {
    private int mNumber;
    private int mInterval;
    private boolean isUpload;
    private boolean isSave;

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    /**
     * Absent keys read as 0, so a missing upload or save becomes false; the object is filled in
     * place and returned.
     */
    public SnapshotParamModel resolve(JSONObject jo) {
        mNumber = jo.optInt("number");
        mInterval = jo.optInt("interval");
        isUpload = jo.optInt("upload") == 1;
        isSave = jo.optInt("save") == 1;
        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("number", mNumber);
            jo.put("interval", mInterval);
            jo.put("upload", (isUpload ? 1 : 0));
            jo.put("save", (isSave ? 1 : 0));
        } catch (JSONException e) {
            // Returns null instead of a partial object, and DbaParamInfoModel then writes no
            // snapshot key.
            return null;
        }

        return jo;
    }
}
