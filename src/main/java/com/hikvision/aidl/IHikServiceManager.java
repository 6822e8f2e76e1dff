/*
 * Calls the device's service manager accepts: listener registration for a set of types, a text
 * command, and lookup of a service binder by id.
 */
package com.hikvision.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's service manager. Transaction codes 1 to 3 follow the declaration order.
 */
public interface IHikServiceManager extends IInterface {

    void registerListener(HikServiceManagerListener listener, int[] types, String name) throws RemoteException;

    void sendCommand(String command) throws RemoteException;

    IBinder getService(int id) throws RemoteException;
}
