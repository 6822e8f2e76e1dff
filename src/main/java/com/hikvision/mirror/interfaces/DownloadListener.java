/*
 * Single-method callback that receives one boolean flag about a download.
 */
package com.hikvision.mirror.interfaces;

public interface DownloadListener {
    void onDownloadOver(boolean ok);
}
