/*
 * Starts and binds services by numeric id and tracks one ServiceConnectionImpl per context and id
 * in a static map. buildServiceIntent turns an id into an explicit component intent; only
 * HIK_SERVICE_ID has one, so any other id makes start and bind return early. bindService creates
 * or reuses the recorded connection and then binds, and unbindService looks it up to unbind.
 * Methods that touch the map are synchronized on the class.
 */
package com.hikvision.mirror.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.util.Logger;

import java.util.HashMap;

/**
 * 服务管理类.
 *
 */
public class ServiceManager {
    /**
     * 服务id
     */
    public static final int PROCESS_SERVICE_ID = 5;

    /**
     * 服务id
     */
    public static final int HIK_SERVICE_ID = 13;

    private static final String TAG = "ServiceManager";

    /**
     * 启动服务.
     *
     * @param context 上下文对象.
     * @param id      服务id.
     */
    public synchronized static void startService(Context context, int id) {
        Intent intent = buildServiceIntent(id);
        if (intent == null)
            return;
        context.startService(intent);
    }

    /**
     * 绑定服务.
     *
     * @param context            上下文对象.
     * @param id                 服务id
     * @param callback           服务回调函数.
     * @param startIfDisconnect  是否启动服务，以及连接断开时是否重启服务
     * @param rebindIfDisconnect 连接断开时是否重新绑定服务
     */
    @SuppressWarnings("unused")
    public synchronized static void bindService(Context context, int id, ServiceBindCallback callback,
                                                boolean startIfDisconnect, boolean rebindIfDisconnect) {
        // A null context is ignored; nothing is recorded or bound.
        if (context == null)
            return;
        Logger.info(TAG, "try to bind service ");
        Intent intent = buildServiceIntent(id);
        Logger.debug(TAG, "intent: " + intent);
        if (intent == null)
            return;
        // Starting first keeps the service running independently of the binding.
        if (startIfDisconnect) {
            context.startService(intent);
        }
        ServiceConnection conn = null;
        // An existing connection for this context and id is reused with the callback and flags it
        // was created with; the callback passed now is not used.
        if (connectionsByContext.containsKey(context)) {
            HashMap<Integer, ServiceConnection> map = connectionsByContext.get(context);
            if (map != null) {
                if (map.containsKey(id)) {
                    conn = map.get(id);
                } else {
                    conn = new ServiceConnectionImpl(context, id, callback, startIfDisconnect, rebindIfDisconnect, intent);
                    map.put(id, conn);
                }
            }
        } else {
            HashMap<Integer, ServiceConnection> map = new HashMap<Integer, ServiceConnection>(10);
            conn = new ServiceConnectionImpl(context, id, callback, startIfDisconnect, rebindIfDisconnect, intent);
            map.put(id, conn);
            connectionsByContext.put(context, map);
        }
        // Example: a second bind with the same context and id binds the same connection object
        // again, so unbindService later finds that one object.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keyed by the Context object, then by service id; holds connections until unbindService
     * removes them.
     */
    private static HashMap<Context, HashMap<Integer, ServiceConnection>> connectionsByContext =
            new HashMap<Context, HashMap<Integer, ServiceConnection>>(20);

    /**
     * 停止绑定服务.
     *
     * @param context 上下文对象.
     * @param id      绑定的服务id.
     */
    public synchronized static void unbindService(Context context, int id) {
        if (context == null)
            return;
        Logger.info(TAG, "unBindService() -- context : " + context.getClass().getSimpleName() + " serviceId : " + id);
        // Nothing is unbound when this context or id has no recorded connection.
        HashMap<Integer, ServiceConnection> map = connectionsByContext.get(context);
        if (map == null) {
            Logger.info(TAG, "service is not binded (no one service) , serviceId is " + id);
            return;
        }
        ServiceConnection conn = map.get(id);
        if (conn == null) {
            Logger.info(TAG, "service is not binded , serviceId is " + id);
            return;
        }
        // Unbinds with the exact connection recorded at bind time, then drops the context's
        // record.
        context.unbindService(conn);
        map.remove(id);
        map.clear();
        if (map.size() == 0) {
            connectionsByContext.remove(context);
        }
    }

    /**
     * 绑定服务.
     *
     * @param context           上下文对象.
     * @param startIfDisconnect 是否启动服务，以及连接断开时是否重启服务
     * @param id                服务id
     * @param callback          服务回调函数.
     */
    public synchronized static void bindService(Context context, int id, ServiceBindCallback callback,
                                                boolean startIfDisconnect) {
        // Rebinding on disconnect defaults to true.
        bindService(context, id, callback, startIfDisconnect, true);
    }

    /**
     * 绑定服务.
     *
     * @param context  上下文对象.
     * @param id       服务id
     * @param callback 服务回调函数.
     */
    public synchronized static void bindService(Context context, int id, ServiceBindCallback callback) {
        // Defaults to starting the service and rebinding on disconnect, as ServiceClient uses it.
        bindService(context, id, callback, true);
    }

    public static Intent buildServiceIntent(int serviceId) {
        Intent intent = new Intent();
        ComponentName cn = null;
        // Example: HIK_SERVICE_ID (13) gives the component from Constants; PROCESS_SERVICE_ID (5)
        // falls to default and yields null, since that service is obtained through the manager
        // rather than bound here.
        switch (serviceId) {
            case HIK_SERVICE_ID:
                cn = new ComponentName(Constants.SERVICE_NAME, Constants.SERVICE_CLASS_NAME);
                break;
            default:
                break;
        }
        if (cn == null) {
            Logger.info(TAG, "service is not find. ");
            return null;
        }
        Logger.info(TAG, "service name : " + cn.getClassName());
        intent.setComponent(cn);
        return intent;
    }
}
