/*
 * Marshals IHikServiceManager calls over the remote binder. Each method writes the manager's token
 * and its arguments, transacts with code 1, 2 or 3 in declaration order, rethrows a remote
 * exception from the reply, and recycles both parcels.
 */
package com.hikvision.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy of the service manager, codes 1 to 3. The listener is sent as its
 * binder.
 */
class HikServiceManagerProxy implements IHikServiceManager {

    private IBinder remote;

    HikServiceManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void registerListener(HikServiceManagerListener listener, int[] types, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(HikServiceManagerStub.DESCRIPTOR);
            // A null listener is written as a null binder rather than skipped, so the service
            // still finds types and name at the same positions.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            data.writeIntArray(types);
            data.writeString(name);

            // Flags 0 makes the call synchronous, so reply is filled before readException runs.
            remote.transact(1, data, reply, 0);

            // Rethrows an exception the service wrote in place of a result.
            reply.readException();
        } finally {
            // Parcels come from a pool and go back in finally, even when transact or readException
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendCommand(String command) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(HikServiceManagerStub.DESCRIPTOR);
            data.writeString(command);

            remote.transact(2, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder getService(int id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(HikServiceManagerStub.DESCRIPTOR);
            data.writeInt(id);

            remote.transact(3, data, reply, 0);

            reply.readException();
            // Null if the service wrote no binder for this id.
            return reply.readStrongBinder();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
