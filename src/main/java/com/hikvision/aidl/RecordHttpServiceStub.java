/*
 * Holds the recording service's token and wraps a raw binder as a RecordHttpService, through
 * RecordHttpServiceProxy when the object is remote.
 */
package com.hikvision.aidl;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Turns the binder of the device's recording service into a RecordHttpService.
 */
public class RecordHttpServiceStub {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IRecordHttpService";

    /**
     * Null for null; the local interface in the same process; otherwise a proxy.
     */
    public static RecordHttpService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Only a binder created in this process under this token yields a local object; any other
        // binder goes through the proxy.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof RecordHttpService) {
            return (RecordHttpService) local;
        }
        return new RecordHttpServiceProxy(binder);
    }
}
