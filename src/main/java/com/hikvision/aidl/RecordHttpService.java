/*
 * Calls the device's recording service takes: start, a status query answered as a Bundle, stop,
 * and three ways to start recording that differ in channel argument and callback type.
 */
package com.hikvision.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's recording service. Transaction codes 1 to 6 follow the declaration order.
 */
public interface RecordHttpService extends IInterface {

    void start() throws RemoteException;

    Bundle getStatus() throws RemoteException;

    void stop() throws RemoteException;

    void startRecording(int msgId, int msgNo, String[] params, MsgCallback callback) throws RemoteException;

    void startRecordingWithKey(int msgId, int msgNo, int chanNo, String[] params,
                               MsgCallbackWithKey callback) throws RemoteException;

    /**
     * The only variant whose callback declares methods; MsgCallbackNotificationWithKeyStub decodes
     * its three callbacks.
     */
    void startRecordingNotify(int msgId, int msgNo, int chanNo, String[] params,
                              MsgCallbackNotificationWithKey callback) throws RemoteException;
}
