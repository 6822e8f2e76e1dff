/*
 * Completes a bind started by ServiceClient: it stores the bound manager in the client's service
 * field and, when a listener was given, registers it under the plain process name; getService
 * passes no listener, so a callback created there only updates the field.
 */
package com.hikvision.mirror.service;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.hikvision.aidl.HikServiceManagerListener;
import com.hikvision.aidl.IHikServiceManager;

class ServiceClientBindCallback implements ServiceBindCallback {

    final ServiceClient client;
    final HikServiceManagerListener listener;

    ServiceClientBindCallback(ServiceClient client, HikServiceManagerListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceBound(Object serviceImplement, ServiceConnection conn) throws RemoteException {
        client.service = (IHikServiceManager) serviceImplement;
        if (listener != null) {
            client.service.registerListener(listener, new int[] {1},
                    client.getProcessName(client.context));
        }
    }
}
