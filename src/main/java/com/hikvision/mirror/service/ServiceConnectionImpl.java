/*
 * Connection object that ServiceManager hands to Context.bindService, one per context and service
 * id. On connect it converts the binder to IHikServiceManager for HIK_SERVICE_ID and passes it to
 * the callback; on disconnect it can start the service again and rebind with itself, so the
 * callback runs again once the service returns.
 */
package com.hikvision.mirror.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.hikvision.mirror.util.Logger;
import com.hikvision.aidl.HikServiceManagerStub;

class ServiceConnectionImpl implements ServiceConnection {

    private Intent intent;
    private Context context;
    private int serviceId;
    private ServiceBindCallback callback;

    /**
     * Set from startIfDisconnect: restart the service before rebinding.
     */
    private boolean restartService;
    private boolean rebindOnDisconnect;

    public ServiceConnectionImpl(Context context, int serviceId,
                                 ServiceBindCallback callback,
                                 boolean restartService, boolean rebindOnDisconnect, Intent intent) {
        super();
        this.context = context;
        this.serviceId = serviceId;
        this.intent = intent;
        this.restartService = restartService;
        this.rebindOnDisconnect = rebindOnDisconnect;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.info("ServiceManager","bind service successed and name : " + name.getClassName());
        if (callback == null)
            return;

        // For any id other than HIK_SERVICE_ID the callback receives null.
        Object obj = null;
        switch (serviceId) {
            case ServiceManager.HIK_SERVICE_ID:
                obj = HikServiceManagerStub.asInterface(service);
                break;
            default:
                break;
        }
        try {
            callback.onServiceBound(obj, this);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.info("ServiceManager","onServiceDisconnected name is "+name);
        if (context == null) {
            return;
        }
        // Without rebinding the connection stays dead, though ServiceManager keeps it recorded
        // until unbindService.
        if (!rebindOnDisconnect) {
            return;
        }
        if (restartService) {
            context.startService(intent);
        }
        // Rebinding with the same object keeps the ServiceManager record valid for a later
        // unbindService.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

}
