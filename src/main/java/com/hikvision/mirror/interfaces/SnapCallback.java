/*
 * Callback receiving a boolean result and a path string for a snapshot.
 */
package com.hikvision.mirror.interfaces;

public interface SnapCallback {
    void onSnapResult(boolean ok, String path);
}
