/*
 * Drives the library end to end as an app would, in one Robolectric test. It first sets the device
 * address property, binds a DeviceServiceManager as the component named by the library's service
 * intent, and registers a settings provider. It then opens a file server and a stream server on
 * loopback. With those in place it calls init, startSnap, downSnapFile, the three DBA setters and
 * startPreview/stopPreview in turn, printing what each returned or changed. The binding and
 * provider must exist before init, and the path startSnap reports is the one downSnapFile fetches.
 */
package com.hikvision.mirror.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;

import com.hikvision.mirror.HikMirrorApi;
import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.interfaces.DataListener;
import com.hikvision.mirror.service.ServiceClient;
import com.hikvision.mirror.service.ServiceManager;
import com.hikvision.mirror.util.ProviderConstants;
import com.hikvision.mirror.util.ProviderHelper;

import org.VelsaRix.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.DeviceFileServer;
import device.DeviceServiceManager;
import device.DeviceSettingsProvider;
import device.DeviceStreamServer;

/**
 * Uses the library as an app would, under Robolectric as the Android host, against the device
 * stand-ins of stubs/ on loopback. It prints one line for each call with what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorExample {

    @Test
    public void run() throws Exception {
        // The host's part: the device address, the device stand-ins, their registration.
        System.setProperty("mirror.device.ip", "127.0.0.1");
        // The service manager and the file server get the same directory, so a path the device
        // side reports can later be fetched through downSnapFile.
        File storage = Files.createTempDirectory("device-storage").toFile();
        DeviceServiceManager device = new DeviceServiceManager(storage);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService for the component of the library's own
        // service intent, so the library reaches the device object without a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                ServiceManager.buildServiceIntent(ServiceManager.HIK_SERVICE_ID).getComponent(), device);
        // Registers DeviceSettingsProvider under the authority ProviderHelper uses, so settings
        // the library writes can be read back below.
        Robolectric.setupContentProvider(DeviceSettingsProvider.class, ProviderHelper.AUTHORITY);

        // Both servers close when the block ends, even if a call throws.
        try (DeviceFileServer files = new DeviceFileServer(storage, Constants.DEVICE_PORT);
             DeviceStreamServer streams = new DeviceStreamServer()) {
            // The app's part.
            HikMirrorApi api = HikMirrorApi.getInstance();
            api.init(app);
            // Runs queued main-thread work, such as the service connection callback, so the check
            // below can see the bound service.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("init: recording service reached " + (ServiceClient.getInstance().getProcessService() != null));

            // A one-element array lets the lambda store its result; the print below shows null
            // unless startSnap called back before returning.
            final String[] snapshot = new String[1];
            api.startSnap(1, (ok, path) -> snapshot[0] = ok ? path : null);
            System.out.println("startSnap(1): " + snapshot[0]);

            File local = File.createTempFile("snapshot-copy", ".jpg");
            // The listener writes here from whatever thread delivers data, so the stream is closed
            // only after the latch fires or the wait times out.
            final OutputStream out = new FileOutputStream(local);
            final boolean[] completed = new boolean[1];
            final CountDownLatch over = new CountDownLatch(1);
            api.downSnapFile(snapshot[0], new DataListener() {
                @Override
                public void onNewData(int tp, byte[] data, int id, int status) {
                    try {
                        out.write(data);
                    } catch (IOException e) {
                        // onNewData cannot throw IOException, so it is rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }

                @Override
                public void onDownloadOver(boolean ok) {
                    completed[0] = ok;
                    over.countDown();
                }
            });
            // The result of await is ignored: after 15 s without onDownloadOver the example goes
            // on and prints completed false with whatever bytes arrived.
            over.await(15, TimeUnit.SECONDS);
            out.close();
            System.out.println("downSnapFile: " + local.length() + " bytes into " + local
                    + ", completed " + completed[0]);

            api.setDBAVolume(9);
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // Read back through AudioManager, which Robolectric's shadow keeps, to show the music
            // stream volume after the call.
            System.out.println("setDBAVolume(9): music volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            api.setDBAVolumeEnable(true);
            // The flag is read straight from the settings provider, not from the library.
            System.out.println("setDBAVolumeEnable(true): flag reads "
                    + ProviderHelper.getValue(app, ProviderConstants.OTHER_URI, Constants.DBA_VOLUME_ENABLE_KEY));

            api.setDBAEnable(true);
            // The status bundle comes directly from the device's recording service, showing what
            // the library sent it.
            Bundle dba = device.getRecordingService().getStatus();
            System.out.println("setDBAEnable(true): the service holds msgId " + dba.getInt("dbaMsgId")
                    + ", channel " + dba.getInt("dbaChannel") + ", enable " + dba.getInt("dbaEnable"));

            api.startPreview(1, new SurfaceView(app).getHolder());
            // Each second all 16 player ports are scanned and the input byte count of the last
            // playing one is kept; if none is playing, bytes stays 0.
            long bytes = 0;
            for (int second = 0; second < 3; second++) {
                Thread.sleep(1000);
                for (int port = 0; port < 16; port++) {
                    if (Player.getInstance().isPlaying(port)) {
                        bytes = Player.getInstance().getInputBytes(port);
                    }
                }
            }
            api.stopPreview(1);
            System.out.println("startPreview(1) for 3 s: the player took " + bytes + " bytes; stopPreview(1)");
        }
    }
}
