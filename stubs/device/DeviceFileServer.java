package device;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device's file server, which can't run here: it listens on loopback and serves
 * the files of the storage folder where the service stand-in writes its snapshots. It reads the
 * 144-byte request (magic AA BB B9 0B, start time, end time, extra, the absolute path from byte 16,
 * the resume flag and offset at 136 and 140; the times are not used) and answers in packets of a
 * header BB AA 0B B9, type 0, package size, total size and the package's bytes. A file it does not
 * have gets a total size of -1; a resumed request gets the rest of the file from the offset.
 */
public class DeviceFileServer implements Closeable {

    static final int PACKAGE_SIZE = 4096;

    private final File storage;
    private final ServerSocket server;

    public DeviceFileServer(File storage, int port) throws IOException {
        this.storage = storage.getCanonicalFile();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "device-file-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread worker = new Thread(() -> serve(client), "device-file-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            byte[] request = new byte[144];
            new DataInputStream(socket.getInputStream()).readFully(request);
            ByteBuffer head = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            if (head.getInt(0) != 0x0BB9BBAA) {
                return;
            }
            int end = 16;
            while (end < 136 && request[end] != 0) {
                end++;
            }
            File file = new File(new String(request, 16, end - 16, StandardCharsets.UTF_8));
            long offset = head.getInt(136) == 1 ? head.getInt(140) : 0;
            OutputStream out = socket.getOutputStream();
            if (!file.isAbsolute() || !file.getCanonicalFile().toPath().startsWith(storage.toPath())
                    || !file.isFile() || offset > file.length()) {
                out.write(packet(-1, new byte[0], 0));
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                int total = (int) (in.length() - offset);
                in.seek(offset);
                byte[] data = new byte[PACKAGE_SIZE];
                for (int sent = 0; sent < total; ) {
                    int size = Math.min(PACKAGE_SIZE, total - sent);
                    in.readFully(data, 0, size);
                    out.write(packet(total, data, size));
                    sent += size;
                }
            }
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing more to send
        }
    }

    private static byte[] packet(int total, byte[] data, int size) {
        ByteBuffer packet = ByteBuffer.allocate(16 + size).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(0xB90BAABB).putInt(0).putInt(size).putInt(total).put(data, 0, size);
        return packet.array();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
