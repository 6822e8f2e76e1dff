/*
 * Robolectric tests for file downloads from the device. A DeviceFileServer serves a 10,000-byte
 * random file from the shared storage, and each test fetches it through HikMirrorApi.downSnapFile
 * or a FileDownloader, with Collector gathering the packages. Cases cover a whole file, a missing
 * file, an empty path, a resume from an offset, and hand-built answers whose fields are split
 * across reads or that close with no data.
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.interfaces.DataListener;
import com.hikvision.mirror.net.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.DeviceFileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private DeviceFileServer server;
    private File file;
    /**
     * Filled from Random(1) in setUp, so every run writes identical bytes.
     */
    private byte[] content = new byte[10000];

    /** Collects the packages in order, checking each id against the bytes before it. */
    static class Collector implements DataListener {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final CountDownLatch over = new CountDownLatch(1);
        /**
         * Boxed, so it stays null until onDownloadOver fires.
         */
        Boolean result;

        @Override
        public void onNewData(int tp, byte[] data, int id, int status) {
            // Each package id must equal the bytes this collector already holds: 0 first, then the
            // first package's size, and so on.
            assertEquals(bytes.size(), id);
            bytes.write(data, 0, data.length);
        }

        @Override
        public void onDownloadOver(boolean ok) {
            result = ok;
            over.countDown();
        }

        Boolean await() throws InterruptedException {
            // Fails the test after 15 s without a result instead of hanging.
            assertTrue(over.await(15, TimeUnit.SECONDS));
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server for each test, closed in tearDown, so the next test finds the port free.
        server = new DeviceFileServer(DeviceHost.STORAGE, Constants.DEVICE_PORT);
        DeviceHost.STORAGE.mkdirs();
        file = new File(DeviceHost.STORAGE, "clip.bin");
        new Random(1).nextBytes(content);
        Files.write(file.toPath(), content);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void downloadsAWholeFileOfSeveralPackages() throws Exception {
        Collector collector = new Collector();
        HikMirrorApi.getInstance().downSnapFile(file.getPath(), collector);
        assertTrue(collector.await());
        // 10,000 bytes take several packages, so this also checks that they arrive whole and in
        // order.
        assertArrayEquals(content, collector.bytes.toByteArray());
    }

    @Test
    public void missingFileOrEmptyUrlFails() throws Exception {
        Collector missing = new Collector();
        HikMirrorApi.getInstance().downSnapFile(new File(DeviceHost.STORAGE, "none.jpg").getPath(), missing);
        assertFalse(missing.await());
        assertEquals(0, missing.bytes.size());

        Collector empty = new Collector();
        HikMirrorApi.getInstance().downSnapFile("", empty);
        // An empty path fails at once on the calling thread: the latch is already at 0 with no
        // wait.
        assertEquals(0, empty.over.getCount());
        assertFalse(empty.result);
    }

    @Test
    public void resumedDownloadGetsTheTail() throws Exception {
        Collector collector = new Collector();
        // The test expects only bytes 6000 to 9999, 4000 in all, so the last argument acts as the
        // start offset.
        FileDownloader downloader = new FileDownloader(file.getPath(), 0, 0, 6000);
        downloader.setDataListener(collector);
        downloader.start();
        assertTrue(collector.await());
        assertArrayEquals(Arrays.copyOfRange(content, 6000, content.length), collector.bytes.toByteArray());
    }

    @Test
    public void fieldsSplitAcrossReadsAndAClosedAnswer() throws Exception {
        // 19 bytes: four little-endian ints (16 bytes) then 3 data bytes, with the third and
        // fourth ints both equal to the data length 3.
        byte[] packet = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0xB90BAABB).putInt(0).putInt(3).putInt(3).put(new byte[]{7, 8, 9}).array();
        // Cut at 2 and 10, so the first int and the following fields straddle reads; the server
        // first takes a 144-byte request.
        Collector split = download(DeviceHost.answerOnce(144, Arrays.copyOfRange(packet, 0, 2),
                Arrays.copyOfRange(packet, 2, 10), Arrays.copyOfRange(packet, 10, 19)));
        assertTrue(split.await());
        assertArrayEquals(new byte[]{7, 8, 9}, split.bytes.toByteArray());

        // An answer that closes without a single byte must end in failure.
        assertFalse(download(DeviceHost.answerOnce(144)).await());
    }

    private static Collector download(int port) {
        Collector collector = new Collector();
        // This constructor takes address, port and path, so the download goes to the helper's
        // server and not to DEVICE_PORT.
        FileDownloader downloader = new FileDownloader(Constants.DEVICE_IP, port, "/clip.bin", 0, 0);
        downloader.setDataListener(collector);
        downloader.start();
        return collector;
    }
}
