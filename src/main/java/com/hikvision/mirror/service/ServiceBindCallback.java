package com.hikvision.mirror.service;

import android.content.ServiceConnection;
import android.os.RemoteException;

/**
 * 服务绑定的回调.
 *
 */
public interface ServiceBindCallback {
    /**
     * 服务绑定后调用.
     *
     * @param serviceImplement 服务对象.
     * @param conn             连接对象.
     */
    public void onServiceBound(Object serviceImplement, ServiceConnection conn) throws RemoteException;
}
