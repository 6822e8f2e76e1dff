/*
 * Client-side binder proxy that turns each RecordHttpService call into one Parcel transaction on
 * the wrapped IBinder. Every method follows the same steps: obtain request and reply parcels,
 * write the interface token, write the arguments in a fixed order, call transact with that
 * method's code (1 to 6), rethrow any remote exception from the reply, and recycle both parcels.
 * The receiving side must read the arguments in the same order and under the same codes, so the
 * write order and code numbers here are the wire contract.
 */
package com.hikvision.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RecordHttpServiceProxy implements RecordHttpService {

    /**
     * Binder of the remote service; every call goes through it, and asBinder returns it unchanged.
     */
    private IBinder remote;

    RecordHttpServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Written at the head of each request so that the receiver can check the parcel was meant for
     * this interface.
     */
    public String getInterfaceDescriptor() {
        return "com.hikvision.ae.aidl.IRecordHttpService";
    }

    @Override
    public void start() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());

            // Flags 0 make the call synchronous, so the reply parcel is filled before transact
            // returns.
            remote.transact(1, data, reply, 0);

            // Rethrows an exception that the remote method wrote into the reply, so remote
            // failures reach the caller as exceptions.
            reply.readException();
        } finally {
            // Recycled in finally so both pooled parcels go back even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Bundle getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Bundle result = null;

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());

            remote.transact(2, data, reply, 0);

            reply.readException();

            // The remote writes an int flag before the Bundle: 0 means no Bundle and the method
            // returns null, while any other value means a Bundle follows.
            if (0 != reply.readInt()) {
                result = Bundle.CREATOR.createFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    @Override
    public void stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());

            remote.transact(3, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startRecording(int msgId, int msgNo, String[] params, MsgCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(msgId);
            data.writeInt(msgNo);
            data.writeStringArray(params);
            // A null callback is sent as a null binder; otherwise its binder lets the remote call
            // back into this process.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);

            remote.transact(4, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startRecordingWithKey(int msgId, int msgNo, int chanNo,
                                      String[] params, MsgCallbackWithKey callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(msgId);
            data.writeInt(msgNo);
            // chanNo sits between msgNo and the params array, so payloads for codes 5 and 6 carry
            // one more int than code 4.
            data.writeInt(chanNo);
            data.writeStringArray(params);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);

            remote.transact(5, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startRecordingNotify(int msgId, int msgNo, int chanNo,
                                     String[] params, MsgCallbackNotificationWithKey callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(getInterfaceDescriptor());
            data.writeInt(msgId);
            data.writeInt(msgNo);
            data.writeInt(chanNo);
            data.writeStringArray(params);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);

            remote.transact(6, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
