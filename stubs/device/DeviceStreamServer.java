package device;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the device's preview stream servers, which can't run here: one listener on loopback
 * for each preview port (9801 to 9805 for channels 1 to 5). A client sends "RTP"; the server
 * answers a 40-byte head, then 1404-byte frames (the data length, little-endian, the data, zero
 * padding) every 20 ms until the client closes. A frame's data names its channel and number; no
 * video is encoded.
 */
public class DeviceStreamServer implements Closeable {

    static final int FIRST_PORT = 9801;
    static final int FRAME_SIZE = 1404;

    private final List<ServerSocket> servers = new ArrayList<>();
    private final AtomicInteger connections = new AtomicInteger();

    public DeviceStreamServer() throws IOException {
        for (int channel = 1; channel <= 5; channel++) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), FIRST_PORT + channel - 1));
            servers.add(server);
            final int serverChannel = channel;
            Thread acceptor = new Thread(() -> accept(server, serverChannel), "device-stream-" + channel);
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    /** For the host: the clients being streamed to now. */
    public int connections() {
        return connections.get();
    }

    private void accept(ServerSocket server, int channel) {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread worker = new Thread(() -> stream(client, channel), "device-stream-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void stream(Socket client, int channel) {
        connections.incrementAndGet();
        try (Socket socket = client) {
            byte[] magic = new byte[3];
            new DataInputStream(socket.getInputStream()).readFully(magic);
            if (!"RTP".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return;
            }
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[40];
            System.arraycopy("IMKH".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 4);
            out.write(head);
            for (int frame = 0; !socket.isClosed(); frame++) {
                byte[] data = ("channel " + channel + " frame " + frame).getBytes(StandardCharsets.US_ASCII);
                ByteBuffer packet = ByteBuffer.allocate(FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                packet.putInt(data.length).put(data);
                out.write(packet.array());
                out.flush();
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the connection
        } finally {
            connections.decrementAndGet();
        }
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }
}
