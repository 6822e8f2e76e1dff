/*
 * Carries one channel's settings (enable and volume-enable flags, volume, speed, sensitivity) plus
 * optional nested snapshot and clip parameters, and converts them to and from JSON. resolve fills
 * the fields from a JSONObject and hands the nested objects to SnapshotParamModel and
 * ClipParamModel. toJSONObject writes the same key names back, so a resolved object serialises
 * with matching keys.
 */
package com.hikvision.mirror.bean;

import com.hikvision.mirror.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DBA参数
 */
public class DbaParamInfoModel {
    private int mChannel;
    private int mType;
    private boolean isEnable;
    private boolean isVolumeEnable;
    private int mVolume;
    private int mSpeed;
    private int mSensitivity;
    private SnapshotParamModel mSnapshot;
    private ClipParamModel mClip;

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public boolean isVolumeEnable() {
        return isVolumeEnable;
    }

    public void setVolumeEnable(boolean volumeEnable) {
        this.isVolumeEnable = volumeEnable;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public int getSensitivity() {
        return mSensitivity;
    }

    public void setSensitivity(int sensitivity) {
        mSensitivity = sensitivity;
    }

    public SnapshotParamModel getSnapshot() {
        return mSnapshot;
    }

    public void setSnapshot(SnapshotParamModel snapshot) {
        mSnapshot = snapshot;
    }

    public ClipParamModel getClip() {
        return mClip;
    }

    public void setClip(ClipParamModel clip) {
        mClip = clip;
    }

    /**
     * Missing numeric keys become 0, and each flag is true only for the value 1; the object is
     * filled in place and returned for chaining.
     */
    public DbaParamInfoModel resolve(JSONObject jo) {
        mChannel = jo.optInt("chanNo");
        mType = jo.optInt("type");
        isEnable = jo.optInt("enable") == 1;
        isVolumeEnable = jo.optInt("volumeEnable") == 1;

        mVolume = jo.optInt("volume");
        mSpeed = jo.optInt("speed");
        mSensitivity = jo.optInt("sensitivity");

        // Nested objects are replaced only when their key is present, so a snapshot or clip set
        // earlier survives JSON that lacks that key.
        if (jo.optJSONObject("snapshot") != null) {
            mSnapshot = new SnapshotParamModel().resolve(jo.optJSONObject("snapshot"));
        }

        if (jo.optJSONObject("clip") != null) {
            mClip = new ClipParamModel().resolve(jo.optJSONObject("clip"));
        }

        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        Logger.info("qjy", "-->DbaParamInfoModel mType: " + mType);

        try {
            jo.put("chanNo", mChannel);
            jo.put("type", mType);
            jo.put("enable", (isEnable ? 1 : 0));
            jo.put("volumeEnable", (isVolumeEnable ? 1 : 0));
            jo.put("volume", mVolume);
            jo.put("speed", mSpeed);
            jo.put("sensitivity", mSensitivity);

            // Nested objects are written only when set; if a nested conversion returns null, put
            // with a null value leaves that key out.
            if (mSnapshot != null) {
                jo.put("snapshot", mSnapshot.toJSONObject());
            }
            if (mClip != null) {
                jo.put("clip", mClip.toJSONObject());
            }
        } catch (JSONException e) {
            // Any JSONException discards the whole object and returns null, so callers must check
            // for null.
            return null;
        }

        return jo;
    }
}
