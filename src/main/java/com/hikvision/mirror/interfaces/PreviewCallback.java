/*
 * Callback with three argument-less notifications: start, stop and exceeded error limit.
 */
package com.hikvision.mirror.interfaces;

public interface PreviewCallback {
    void notifyStart();

    void notifyStop();

    void exceedMaxError();
}
