/*
 * Singleton that binds to the manager service through ServiceManager and obtains from it the
 * record service for PROCESS_SERVICE_ID. init stores the context and starts the bind;
 * ServiceClientBindCallback then fills the service field and registers the shared listener, whose
 * callbacks lead back to registerListener and getProcessService. Both getters check cached binders
 * with pingBinder and rebind or refetch when they are gone.
 */
package com.hikvision.mirror.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.hikvision.mirror.util.Logger;
import com.hikvision.aidl.HikServiceManagerListener;
import com.hikvision.aidl.IHikServiceManager;
import com.hikvision.aidl.RecordHttpService;
import com.hikvision.aidl.RecordHttpServiceStub;

/**
 * <h1>绑定HikServiceManager并获取进程服务的客户端</h1>
 *
 */
public class ServiceClient {
    private static final String TAG = ServiceClient.class.getSimpleName();

    Context context;
    private ServiceClient(){}

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile ServiceClient instance;
    public static ServiceClient getInstance() {
        if (instance == null) {
            synchronized (ServiceClient.class) {
                if (instance == null) {
                    instance = new ServiceClient();
                }
            }
        }
        return instance;
    }

    /**
     * Written by ServiceClientBindCallback when the bind completes; null until then.
     */
    IHikServiceManager service;

    private RecordHttpService processService;
    private HikServiceManagerListener listener = new ProcessServiceListener(this);

    public void init(Context context) {
        if (context != null) {
            this.context = context;
            bindHikService(listener);
        }
    }

    private void bindHikService(HikServiceManagerListener listener) {
        ServiceManager.bindService(context, ServiceManager.HIK_SERVICE_ID, new
                ServiceClientBindCallback(this, listener));
    }

    /**
     * Finds this process by matching its pid among running app processes; returns null when no
     * entry matches.
     */
    final String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    final void registerListener() {
        getProcessService();
        if (getService() == null) {

            return;
        }
        try {
            Logger.debug(TAG, "regist Listener");
            // Registers under the process name with a "1" suffix, unlike the plain name used by
            // the bind callback; unregisterServices sends both names.
            getService().registerListener(listener, new int[]{2}
                    , getProcessName(context) + "1");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterServices() {
        Logger.debug(TAG, "unregisterServices");
        if (context == null) {
            return;
        }
        // The cached service reference is kept after unbinding, so the commands below can still be
        // sent.
        ServiceManager.unbindService(context, ServiceManager.HIK_SERVICE_ID);
        if (service == null) {
            return;
        }
        try {
            service.sendCommand(getProcessName(context));
            service.sendCommand(getProcessName(context)+"1");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    private IHikServiceManager getService() {
        // Binding is asynchronous, so this returns the current value, which can still be null or
        // dead; a completed bind updates it later through the callback.
        if (service == null || !service.asBinder().pingBinder()) {
            bindHikService(null);
        }
        return service;
    }

    public RecordHttpService getProcessService() {
        // Reuses the cached proxy while its binder is alive; otherwise asks the manager for the
        // PROCESS_SERVICE_ID binder and keeps the last proxy if that lookup fails.
        if (processService != null && processService.asBinder().pingBinder()) {
            return processService;
        }

        if (getService() == null) {
            Logger.debug(TAG, "getBinderTool() == null");
            return processService;
        }
        try {
            IBinder binder = getService().getService(ServiceManager.PROCESS_SERVICE_ID);
            if (binder != null && binder.pingBinder()) {
                processService = RecordHttpServiceStub.asInterface(binder);
            } else {
                Logger.debug(TAG, "binder == null || !binder.pingBinder");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return processService;
    }
}
