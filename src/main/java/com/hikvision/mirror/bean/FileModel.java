/*
 * Plain holder for one recorded file's attributes: file, thumbnail and GPS paths, a start time as
 * text, duration, size, a locked flag and a category. It has no logic beyond getters and setters.
 */
package com.hikvision.mirror.bean;

/**
 * file对应的基础属性
 */
public class FileModel extends BaseModel {

    private String mFilePath;
    private String mThumbPath;
    private String mGPSPath;
    private String mStartTime;
    private int mDuration;
    /**
     * Stored as an int, so it cannot hold sizes above Integer.MAX_VALUE.
     */
    private int mFileSize;
    private boolean isLocked;
    /**
     * Category is not among the fields that NotificationModel.toJSONString writes out.
     */
    private int mCategory;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String mThumbPath) {
        this.mThumbPath = mThumbPath;
    }

    public String getGPSPath() {
        return mGPSPath;
    }

    public void setGPSPath(String mGPSPath) {
        this.mGPSPath = mGPSPath;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }
}
