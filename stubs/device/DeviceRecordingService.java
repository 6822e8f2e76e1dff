package device;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the recording service of the device's service app, which can't run here. It reads
 * codes 1 to 6 as the library's RecordHttpServiceProxy writes them: start and stop set its running
 * flag and tell the type-2 listeners; getStatus answers its state; startRecording with msgId 906
 * keeps the DBA setting; startRecordingWithKey keeps the request; startRecordingNotify with msgId
 * 2507 takes a snapshot: it writes a small file naming the channel and the time (no picture) into
 * the storage folder and sends its notification to the callback.
 */
public class DeviceRecordingService extends Binder {

    static final String DESCRIPTOR = "com.hikvision.ae.aidl.IRecordHttpService";
    static final String NOTIFICATION_CALLBACK = "com.hikvision.ae.aidl.IMsgCallbackNotificationWithKey";
    static final int MSG_ID_DBA_SETTING = 906;
    static final int MSG_ID_SNAP = 2507;

    private final DeviceServiceManager manager;
    private final File storage;
    private final Bundle status = new Bundle();
    private final ArrayList<String> snapshots = new ArrayList<>();

    DeviceRecordingService(DeviceServiceManager manager, File storage) {
        this.manager = manager;
        this.storage = storage;
        status.putBoolean("running", false);
    }

    /**
     * The state that getStatus answers: running, the DBA setting (dbaMsgId, dbaChannel, dbaEnable,
     * dbaVolumeEnable, dbaVolume), the last keyed request (keyMsgId, keyMsgNo, keyChanNo,
     * keyParams) and the snapshot files.
     */
    public synchronized Bundle getStatus() {
        Bundle copy = new Bundle(status);
        copy.putStringArrayList("snapshots", new ArrayList<>(snapshots));
        return copy;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 6) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
            case 3:
                synchronized (this) {
                    status.putBoolean("running", code == 1);
                }
                reply.writeNoException();
                manager.notifyStateChanged(2, DeviceServiceManager.PROCESS_SERVICE_ID);
                return true;
            case 2:
                reply.writeNoException();
                reply.writeInt(1);
                getStatus().writeToParcel(reply, 0);
                return true;
            case 4: {
                int msgId = data.readInt();
                data.readInt();
                String[] params = data.createStringArray();
                data.readStrongBinder();
                if (msgId == MSG_ID_DBA_SETTING) {
                    keepDbaSetting(params[0]);
                }
                reply.writeNoException();
                return true;
            }
            case 5:
                synchronized (this) {
                    status.putInt("keyMsgId", data.readInt());
                    status.putInt("keyMsgNo", data.readInt());
                    status.putInt("keyChanNo", data.readInt());
                    status.putStringArray("keyParams", data.createStringArray());
                }
                data.readStrongBinder();
                reply.writeNoException();
                return true;
            default: {
                int msgId = data.readInt();
                int msgNo = data.readInt();
                int chanNo = data.readInt();
                String[] params = data.createStringArray();
                IBinder callback = data.readStrongBinder();
                reply.writeNoException();
                if (msgId == MSG_ID_SNAP && callback != null) {
                    snap(msgId, msgNo, chanNo, params, callback);
                }
                return true;
            }
        }
    }

    private synchronized void keepDbaSetting(String setting) {
        try {
            JSONObject message = new JSONObject(setting);
            JSONObject param = message.getJSONObject("param");
            status.putInt("dbaMsgId", message.getInt("msgId"));
            status.putInt("dbaChannel", param.optInt("chanNo"));
            status.putInt("dbaEnable", param.optInt("enable"));
            status.putInt("dbaVolumeEnable", param.optInt("volumeEnable"));
            status.putInt("dbaVolume", param.optInt("volume"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a DBA setting: " + setting, e);
        }
    }

    /** Channels 1 to 5 get a snapshot file and an event; any other channel gets a notify. */
    private void snap(int msgId, int msgNo, int chanNo, String[] params, IBinder callback) throws RemoteException {
        int channel = params != null && params.length > 0 ? Integer.parseInt(params[0]) : 0;
        try {
            if (channel < 1 || channel > 5) {
                JSONObject error = new JSONObject().put("msgId", msgId).put("rval", -1)
                        .put("param", "no channel " + channel);
                DeviceServiceManager.call(callback, NOTIFICATION_CALLBACK, 2, error.toString(), msgId, msgNo, chanNo);
                return;
            }
            String time = new Date().toString();
            File file;
            synchronized (this) {
                storage.mkdirs();
                file = new File(storage, "snap_ch" + channel + "_" + System.currentTimeMillis() + "_"
                        + snapshots.size() + ".jpg").getAbsoluteFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(("snapshot of channel " + channel + " at " + time).getBytes(StandardCharsets.UTF_8));
                }
                snapshots.add(file.getPath());
            }
            JSONObject entry = new JSONObject().put("name", file.getPath()).put("startTime", time)
                    .put("fileSize", file.length()).put("locked", 0);
            JSONObject notification = new JSONObject().put("msgId", msgId).put("type", "snapshot")
                    .put("param", String.valueOf(channel)).put("listing", new JSONArray().put(entry));
            DeviceServiceManager.call(callback, NOTIFICATION_CALLBACK, 3, notification.toString(), msgId, msgNo, chanNo);
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("snapshot failed", e);
        }
    }
}
