/*
 * Holds recording clip parameters (a time value plus upload and save flags) and converts them to
 * and from a JSONObject, with each boolean stored as the integer 1 or 0.
 */
package com.hikvision.mirror.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录像参数
 */
public class ClipParamModel {
    private int mTime;
    private boolean isUpload;
    private boolean isSave;

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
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

    public ClipParamModel resolve(JSONObject jo) {
        mTime = jo.optInt("time");
        // Only an exact 1 reads as true: a missing key or any other number gives false, and a
        // missing time gives 0.
        isUpload = jo.optInt("upload") == 1;
        isSave = jo.optInt("save") == 1;
        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("time", mTime);
            jo.put("upload", (isUpload ? 1 : 0));
            jo.put("save", (isSave ? 1 : 0));
        } catch (JSONException e) {
            return null;
        }

        return jo;
    }
}
