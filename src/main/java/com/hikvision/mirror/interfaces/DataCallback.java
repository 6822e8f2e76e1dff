/*
 * Callback receiving header bytes, and preview bytes tagged with an int type.
 */
package com.hikvision.mirror.interfaces;

public interface DataCallback {

    public void onReceiveHead(byte[] data);

    public void onPreviewData(int tp, byte[] data);

}
