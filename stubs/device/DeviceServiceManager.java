package device;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the service manager of the device's service app, which can't run here. It answers
 * the three calls of the library's IHikServiceManager proxy: registerListener keeps a listener by
 * name and types and tells a type-1 listener that the manager runs (onStart); getService hands out
 * the recording service for id 5; sendCommand(name) drops that name's listeners. The host binds it
 * as the manager's component. No local interface is attached, so clients go through their proxies.
 */
public class DeviceServiceManager extends Binder {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IHikServiceManager";
    static final String LISTENER = "com.hikvision.ae.aidl.IHikServiceManagerListener";
    static final int PROCESS_SERVICE_ID = 5;

    private final Map<String, IBinder> listeners = new HashMap<>();
    private final Map<String, int[]> types = new HashMap<>();
    private final DeviceRecordingService recordingService;

    /**
     * @param storage the folder where snapshots are written, the one the file server serves
     */
    public DeviceServiceManager(File storage) {
        recordingService = new DeviceRecordingService(this, storage);
    }

    public DeviceRecordingService getRecordingService() {
        return recordingService;
    }

    /** For the host: the types registered under name, or null. */
    public synchronized int[] typesOf(String name) {
        return types.get(name);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface(DESCRIPTOR);
                IBinder listener = data.readStrongBinder();
                int[] listenerTypes = data.createIntArray();
                String name = data.readString();
                synchronized (this) {
                    listeners.put(name, listener);
                    types.put(name, listenerTypes);
                }
                reply.writeNoException();
                if (listener != null && contains(listenerTypes, 1)) {
                    call(listener, LISTENER, 2, null);
                }
                return true;
            }
            case 2: {
                data.enforceInterface(DESCRIPTOR);
                String name = data.readString();
                synchronized (this) {
                    listeners.remove(name);
                    types.remove(name);
                }
                reply.writeNoException();
                return true;
            }
            case 3:
                data.enforceInterface(DESCRIPTOR);
                int id = data.readInt();
                reply.writeNoException();
                reply.writeStrongBinder(id == PROCESS_SERVICE_ID ? recordingService : null);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** Tells the listeners of the given type that the state of service id changed. */
    void notifyStateChanged(int type, int id) throws RemoteException {
        List<IBinder> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, IBinder> entry : listeners.entrySet()) {
                if (entry.getValue() != null && contains(types.get(entry.getKey()), type)) {
                    targets.add(entry.getValue());
                }
            }
        }
        for (IBinder listener : targets) {
            call(listener, LISTENER, 1, null, id);
        }
    }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int item : values) {
                if (item == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One call to a client's binder: the descriptor, the ints, then the text where there is one. */
    static void call(IBinder target, String descriptor, int code, String text, int... ints) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (int value : ints) {
                data.writeInt(value);
            }
            if (text != null) {
                data.writeString(text);
            }
            target.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
