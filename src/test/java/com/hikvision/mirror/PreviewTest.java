/*
 * Drives video preview against loopback stream servers and the player singleton. The first test
 * starts channel 1 through the API, finds the playing player port and waits for its input byte
 * count to grow; it then stops and checks that the port and the socket are released, twice on one
 * server. Channels outside 1 to 5 must open nothing. PreviewPlayer must report start, stop and an
 * error after repeated empty input through its callback. PreviewThread must drop a frame whose
 * length field is too large and go on reading.
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.mirror.interfaces.DataCallback;
import com.hikvision.mirror.interfaces.PreviewCallback;
import com.hikvision.mirror.net.PreviewThread;
import com.hikvision.mirror.preview.PreviewPlayer;

import org.VelsaRix.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.DeviceStreamServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** The bytes of the RTP.bin records. */
    private static final long RTP_BYTES = 96;

    /**
     * Scans player ports 0 to 15 and returns the first one that is playing, or -1 if none is. The
     * tests run one preview at a time, so the first match is the preview's port.
     */
    private static int playingPort() {
        for (int port = 0; port < 16; port++) {
            if (Player.getInstance().isPlaying(port)) {
                return port;
            }
        }
        return -1;
    }

    @Test
    public void previewPlaysTheAssetAndTheStreamThenStops() throws Exception {
        Application app = DeviceHost.init();
        SurfaceHolder holder = new SurfaceView(app).getHolder();
        try (DeviceStreamServer server = new DeviceStreamServer()) {
            // The second round checks that stopPreview releases both the port and the connection
            // fully, so that a new start on the same server works again.
            for (int round = 0; round < 2; round++) {
                HikMirrorApi.getInstance().startPreview(1, holder);
                int port = playingPort();
                assertTrue(port >= 0);
                // Right after startPreview the player has already taken at least RTP_BYTES, before
                // the first server frame is counted by the wait below.
                assertTrue(Player.getInstance().getInputBytes(port) >= RTP_BYTES);
                // The wait needs more than 96 + 3 × 17 = 147 bytes, "channel 1 frame 0" being 17
                // characters. That is more than the initial bytes plus three of the shortest frame
                // payloads, so frames keep arriving.
                DeviceHost.await("frames reach the player",
                        () -> Player.getInstance().getInputBytes(port) > RTP_BYTES + 3 * "channel 1 frame 0".length());
                assertEquals(1, server.connections());

                HikMirrorApi.getInstance().stopPreview(1);
                assertEquals(-1, playingPort());
                // The server lowers its count only when its streaming loop ends, after a write
                // fails on the closed socket, so the count is polled rather than checked at once.
                DeviceHost.await("the server sees the close", () -> server.connections() == 0);
            }
        }
    }

    @Test
    public void channelsOutsideOneToFiveStartNothing() throws Exception {
        Application app = DeviceHost.init();
        try (DeviceStreamServer server = new DeviceStreamServer()) {
            HikMirrorApi.getInstance().startPreview(0, new SurfaceView(app).getHolder());
            HikMirrorApi.getInstance().startPreview(6, new SurfaceView(app).getHolder());
            // There is no event to wait for, so a fixed pause gives any wrongly started connection
            // time to show up in the port scan or the connection count.
            Thread.sleep(200);
            assertEquals(-1, playingPort());
            assertEquals(0, server.connections());
        }
    }

    @Test
    public void playerReportsStartStopAndRepeatedInputErrors() {
        Application app = DeviceHost.init();
        final List<String> events = new ArrayList<>();
        PreviewPlayer player = new PreviewPlayer(app);
        player.setPreviewCallback(new PreviewCallback() {
            public void notifyStart() { events.add("start"); }
            public void notifyStop() { events.add("stop"); }
            public void exceedMaxError() { events.add("error"); }
        });
        SurfaceHolder holder = new SurfaceView(app).getHolder();
        player.startPreview(holder, 2);
        // A second start on a running player first stops it, which is where the expected "stop"
        // between the two "start" events comes from.
        player.startPreview(holder, 2);
        // After 199 empty payloads only the three start and stop events exist. The 200th empty
        // payload, below, must be the one that fires exceedMaxError.
        for (int i = 0; i < 199; i++) {
            player.onPreviewData(0, new byte[0]);
        }
        assertEquals(3, events.size());
        player.onPreviewData(0, new byte[0]);
        player.stopPreview();
        assertEquals(Arrays.asList("start", "stop", "start", "error", "stop"), events);
    }

    @Test
    public void aFrameWithABadLengthIsDroppedAndTheStreamGoesOn() throws Exception {
        // The bad frame's length field of 2000 is larger than the 1404-byte frame itself. The good
        // frame declares 3 bytes, holds 1, 2, 3 and is zero-padded to 1404.
        byte[] bad = ByteBuffer.allocate(1404).order(ByteOrder.LITTLE_ENDIAN).putInt(2000).array();
        byte[] good = ByteBuffer.allocate(1404).order(ByteOrder.LITTLE_ENDIAN).putInt(3).put(new byte[]{1, 2, 3}).array();
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        // The helper answers a single connection with a 40-byte head, then the bad frame, then the
        // good frame.
        PreviewThread thread = new PreviewThread(DeviceHost.answerOnce(3, new byte[40], bad, good), new DataCallback() {
            public void onReceiveHead(byte[] data) { }
            public void onPreviewData(int tp, byte[] data) { frames.add(data); }
        });
        thread.start();
        DeviceHost.await("the frame after the bad one arrives", () -> !frames.isEmpty());
        // The thread is interrupted to end it. The first delivered frame must be the good one,
        // which proves the bad frame never reached onPreviewData.
        thread.interrupt();
        assertArrayEquals(new byte[]{1, 2, 3}, frames.get(0));
    }
}
