package com.hikvision.mirror.interfaces;

/**
 * One implementer receives both frame delivery and download completion.
 */
public interface DataListener {

    /**
     * 新图像数据回调
     *
     * @param tp   帧类型
     * @param data 图像数据
     * @param id   数据id
     */
    public void onNewData(final int tp, byte[] data, int id, int status);

    public void onDownloadOver(boolean over);
}
