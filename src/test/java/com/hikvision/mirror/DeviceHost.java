/*
 * Gives the tests their device side: one lazily created DeviceServiceManager shared by every test,
 * an init that binds it and starts the library, a one-shot TCP server that replays chosen bytes,
 * and a polling wait. init must run before library calls that need the service. Idling the main
 * looper lets the bind callback run before init returns.
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hikvision.mirror.service.ServiceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import device.DeviceServiceManager;

/**
 * The host's part for the tests: one device service stand-in for the whole class loader (the
 * library's singletons keep its binders), bound as the manager's component before init.
 */
final class DeviceHost {

    /** A short path: the download request holds at most 120 bytes of it. */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "device-storage-" + System.nanoTime());
    /**
     * Created on first use; manager() is synchronized, so two callers cannot create two instances.
     */
    private static DeviceServiceManager manager;

    static synchronized DeviceServiceManager manager() {
        if (manager == null) {
            manager = new DeviceServiceManager(STORAGE);
        }
        return manager;
    }

    static Application init() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = ServiceManager.buildServiceIntent(ServiceManager.HIK_SERVICE_ID);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), manager());
        HikMirrorApi.getInstance().init(app);
        // Runs posted main-thread work such as the service connection, so the library is bound
        // when init returns.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * A device that answers one client on a free loopback port: it reads a request of requestSize
     * bytes, writes each piece with a 100 ms pause after it, then closes. Returns the port.
     */
    static int answerOnce(final int requestSize, final byte[]... pieces) throws IOException {
        // Port 0 asks the system for a free port, which is returned before any client connects so
        // the caller can aim at it.
        final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread device = new Thread(() -> {
            // Closing both sockets after the last piece is what the client sees as end of stream.
            try (ServerSocket server = listener; Socket socket = server.accept()) {
                // Each piece is sent without waiting to be combined with the next.
                socket.setTcpNoDelay(true);
                // The whole request must arrive before any answer; a client that sends fewer bytes
                // leaves the server blocked.
                new DataInputStream(socket.getInputStream()).readFully(new byte[requestSize]);
                for (byte[] piece : pieces) {
                    socket.getOutputStream().write(piece);
                    // The pause lets each piece arrive in its own read on the client.
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away; the test's assertions tell
            }
        });
        // Daemon, so a server still waiting for a client does not keep the JVM alive.
        device.setDaemon(true);
        device.start();
        return listener.getLocalPort();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms up to 500 times, about 10 s, then checks once more so the failure
        // message names what was awaited.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
