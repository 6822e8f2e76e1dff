/*
 * Binder base class that unpacks calls to the service-manager listener: onTransact checks the
 * interface token and dispatches codes 1 and 2 to the subclass's onStateChanged and onStart.
 */
package com.hikvision.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of HikServiceManagerListener: onStateChanged carries the service id, onStart
 * nothing.
 */
public abstract class HikServiceManagerListenerStub extends Binder implements HikServiceManagerListener {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IHikServiceManagerListener";

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // enforceInterface throws if the caller wrote another token, so a call meant for a
                // different interface never reaches the callbacks.
                data.enforceInterface(DESCRIPTOR);
                onStateChanged(data.readInt());
                break;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                onStart();
                break;
            default:
                // Unknown codes go to Binder, which handles its own reserved codes and returns
                // false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
        // reply is null for one-way calls, so the no-exception marker is written only when the
        // caller waits for an answer.
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
