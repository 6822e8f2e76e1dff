/*
 * Callback the device's service manager uses to report a state change by service id, and a start.
 */
package com.hikvision.aidl;

import android.os.IInterface;

/**
 * Listener that the service manager calls back. Transaction codes 1 and 2 follow the declaration
 * order.
 */
public interface HikServiceManagerListener extends IInterface {

    void onStateChanged(int serviceId);

    void onStart();
}
