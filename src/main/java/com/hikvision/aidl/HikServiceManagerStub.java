/*
 * Holds the service manager's token and turns a raw binder into an IHikServiceManager, going
 * through HikServiceManagerProxy for remote objects.
 */
package com.hikvision.aidl;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder of the device's service manager into an IHikServiceManager.
 */
public class HikServiceManagerStub {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IHikServiceManager";

    /**
     * Null for null; the local interface in the same process; otherwise a proxy.
     */
    public static IHikServiceManager asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Only a binder attached in this process under the same token returns an object here; the
        // instanceof check also rejects a mismatched type.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IHikServiceManager) {
            return (IHikServiceManager) local;
        }
        return new HikServiceManagerProxy(binder);
    }
}
