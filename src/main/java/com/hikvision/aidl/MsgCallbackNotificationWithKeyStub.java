/*
 * Binder base class that decodes calls to MsgCallbackNotificationWithKey and routes them to its
 * three abstract callbacks.
 */
package com.hikvision.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of MsgCallbackNotificationWithKey: the service writes the descriptor, then msgId,
 * msgNo, chanNo and rval.
 */
public abstract class MsgCallbackNotificationWithKeyStub extends Binder implements MsgCallbackNotificationWithKey {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IMsgCallbackNotificationWithKey";

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 3 share one argument layout, so the range is checked once and the fields are
        // read before choosing the method.
        if (code < 1 || code > 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int msgId = data.readInt();
        int msgNo = data.readInt();
        int chanNo = data.readInt();
        // Reads must follow the sender's write order; reading rval before the ints would misread
        // every field.
        String rval = data.readString();
        if (code == 1) {
            onMessageWithKey(msgId, msgNo, chanNo, rval);
        } else if (code == 2) {
            onNotifyWithKey(msgId, msgNo, chanNo, rval);
        } else {
            onEventWithKey(msgId, msgNo, chanNo, rval);
        }
        // Skipped for one-way calls, whose reply is null.
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
