/*
 * Downloads one file from the device over a single TCP connection. run connects and sends one
 * 144-byte request built by sendRequestHead. It then parses the reply as a stream of packets. Each
 * packet has four 4-byte fields (marker, type, payload size, total size) followed by the payload.
 * A small state machine in run steps through those fields, passes every complete payload to the
 * DataListener, and counts type 0 payload bytes toward the total. However the loop ends, both
 * listeners get onDownloadOver with whether the counted bytes equal the last total received.
 * interrupt, called from another thread, closes the socket so that a pending read fails.
 */
package com.hikvision.mirror.net;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.util.ByteUtils;
import com.hikvision.mirror.util.Logger;
import com.hikvision.mirror.interfaces.DataListener;
import com.hikvision.mirror.interfaces.DownloadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Each instance downloads once, as its own thread; set the listeners before start(), because run
 * reads them at every packet and again when it finishes.
 */
public class FileDownloader extends Thread {

    private final String logTag = "FileDownloadThread";
    private Socket socket = null;
    private String host = Constants.DEVICE_IP;
    private int port = Constants.DEVICE_PORT;
    private String filePath;
    private String localPath;
    private int startTime;
    private int endTime;
    private int resumeOffset = -1;// 这个值是大于0的时候才生效
    private boolean running = true;
    private boolean stopped = false;

    InputStream input = null;
    OutputStream output = null;

    /**
     * These are the fields in the order they arrive in every reply packet; state cycles from
     * HEADER through DATA and back to HEADER.
     */
    final int STATE_HEADER = 1;
    final int STATE_TYPE = 2;
    final int STATE_SIZE = 3;
    final int STATE_TOTAL = 4;
    final int STATE_DATA = 5;

    int state = STATE_HEADER;
    /**
     * Type of the packet being parsed: type 0 payloads count toward the file size, while type 1
     * payloads are handed on without being counted.
     */
    int resultType = -1;
    int totalFileSize = -1;// -1 until a total size field arrives
    /**
     * Sum of the type 0 payload bytes delivered so far; it is compared with totalFileSize both to
     * reject oversize packets and to decide whether the file is complete.
     */
    int readSize = 0;

    protected DownloadListener downloadListener = null;
    protected DataListener dataListener = null;

    public FileDownloader(String filePath, int startTime, int endTime) {
        super();
        socket = new Socket();
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public FileDownloader(String host, int port, String filePath,
                          int startTime, int endTime) {
        super();
        socket = new Socket();
        this.host = host;
        this.port = port;
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public FileDownloader(String filePath, int startTime, int endTime,
                          int resumeOffset) {
        super();
        socket = new Socket();
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.resumeOffset = resumeOffset;
    }

    /**
     * Streaming form: payloads go to dataListener, and both times are sent as 0. A resumeOffset of
     * 0 leaves the resume fields of the request at zero.
     */
    public FileDownloader(String filePath, DataListener dataListener) {
        super();
        socket = new Socket();
        this.filePath = filePath;
        this.startTime = 0;
        this.endTime = 0;
        this.resumeOffset = 0;
        this.dataListener = dataListener;
    }

    @Override
    public void run() {
        super.run();

        boolean fileCompleteFlag = false;
        Logger.info(logTag, "connect " + host + " " + port);
        try {
            Logger.info(logTag, "try to connect...");
            socket.connect(new InetSocketAddress(host, port));
            Logger.info(logTag, "socket is connected ? " + socket.isConnected());
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
            // A read that blocks for 10 s throws SocketTimeoutException, which ends the download
            // with the completion flag false.
            socket.setSoTimeout(10000);
            Logger.info(logTag, "socket buffer  ? " + socket.getReceiveBufferSize());

            output = socket.getOutputStream();
            // The request goes out before any reading starts; if writing it fails, stopped is set
            // and the loop below never runs.
            sendRequestHead();

            input = socket.getInputStream();

            int offset = 0;
            int readCount = 0;

            // offset and length say where the next read lands in tempBuf and how many bytes are
            // still missing from the current field or payload.
            int length = 4;
            byte[] tempBuf = new byte[length];
            int packageSize = 0;
            while (!stopped && socket != null && !socket.isClosed()) {
                readCount = input.read(tempBuf, offset, length);
                if (readCount <= 0) {
                    break;
                }
                // A 4-byte field may come in several reads: parse it only once it is whole.
                if (state != STATE_DATA) {
                    // Example: a read of 3 bytes moves offset to 3 and length to 1, so the next
                    // read fills only the last byte of the field.
                    if (readCount < length) {
                        offset += readCount;
                        length -= readCount;
                        continue;
                    }
                    offset = 0;
                    length = 4;
                }

                switch (state) {
                    case STATE_HEADER:
                        // A group of four bytes that does not match is dropped and the next four
                        // are tried, so resynchronising works only on 4-byte boundaries.
                        if (isValidHeader(tempBuf)) {
                            state = STATE_TYPE;
                        }
                        break;
                    case STATE_TYPE:
                        // Only the lowest eight bits of the decoded value are kept; any type other
                        // than 0 or 1 stops the download.
                        resultType = ByteUtils.toInt(tempBuf, 0) & 0xFF;
                        if (resultType != 0 && resultType != 1) {
                            // This break leaves only the switch; the while condition then sees
                            // stopped and ends the loop.
                            stopped = true;
                            break;
                        }
                        state = STATE_SIZE;
                        break;
                    case STATE_SIZE:
                        packageSize = ByteUtils.toInt(tempBuf, 0);
                        if (packageSize < 0) {
                            stopped = true;
                            break;
                        }
                        state = STATE_TOTAL;
                        break;
                    case STATE_TOTAL:
                        // The total is read again with every packet. For type 0 the payload may
                        // not exceed what is still missing. Example: with a total of 1000 and 800
                        // already read, a 300-byte packet is rejected because 300 > 200.
                        totalFileSize = ByteUtils.toInt(tempBuf, 0);
                        if (totalFileSize < 0
                                || (resultType == 0 && packageSize > totalFileSize - readSize)) {
                            stopped = true;
                            break;
                        }
                        // The payload buffer is sized exactly to packageSize, so the DATA state
                        // can read straight into it.
                        length = packageSize;
                        tempBuf = new byte[length];
                        state = STATE_DATA;
                        break;
                    case STATE_DATA:
                        // In the DATA state, reads go straight into the payload buffer with no
                        // 4-byte regrouping; length counts the bytes still missing.
                        length = length - readCount;
                        if (length == 0) {
                            // The listener gets the payload buffer itself, and readSize as it was
                            // before this packet is counted.
                            if (dataListener != null)
                                dataListener.onNewData(resultType, tempBuf, readSize, totalFileSize);
                            if (resultType == 0) {
                                readSize += packageSize;
                                if (readSize == totalFileSize) {
                                    // This break leaves only the switch. With length now 0, the
                                    // next read asks for zero bytes and returns 0, and that ends
                                    // the while loop.
                                    break;
                                }
                            }
                            // tempBuf was the payload buffer, so a fresh 4-byte buffer is needed
                            // for the next packet's marker.
                            length = 4;
                            tempBuf = new byte[length];
                            state = STATE_HEADER;
                            offset = 0;
                        } else {
                            offset += readCount;
                        }
                        break;
                }
                // Reached after every handled field or payload; reads that fill only part of a
                // 4-byte field skip it through continue.
                setRunning(true);
            }

            Logger.info(logTag, "readCount: " + readCount + " socket: " + (socket != null) + " socket close: " + socket.isClosed() + " isStop: " + stopped + " readFileSize: " + readSize + " totalFileSize:" + totalFileSize);
            // Completion needs readSize to equal the last total; if no total field ever arrived,
            // totalFileSize stays -1 and the flag stays false.
            if (readSize == totalFileSize)
                fileCompleteFlag = true;
        } catch (SocketTimeoutException e) {
            Logger.info(logTag, "socket timeout!!!!!!" + android.os.Process.myTid());
        } catch (IOException e) {
            Logger.info(logTag, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "other Exception..");
        } finally {
            // Listeners are told on every exit path, including connect failures, timeouts and
            // rejected fields.
            if (downloadListener != null)
                downloadListener.onDownloadOver(fileCompleteFlag);
            if (dataListener != null)
                dataListener.onDownloadOver(fileCompleteFlag);

            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the fixed 144-byte request: four marker bytes, startTime at 4, endTime at 8, a zero
     * int at 12, and the path bytes from 16. Only when resumeOffset is positive does it add 1 at
     * 136 and the offset at 140; all other bytes stay zero.
     */
    void sendRequestHead() {

        if (output != null && filePath != null) {
            byte extra = 0;
            try {
                byte[] buffer = new byte[144];
                buffer[0] = (byte) 0xAA;
                buffer[1] = (byte) 0xBB;
                buffer[2] = (byte) 0xB9;
                buffer[3] = 0x0B;

                ByteUtils.writeInt(startTime, buffer, 4);
                ByteUtils.writeInt(endTime, buffer, 8);
                ByteUtils.writeInt(extra, buffer, 12);
                // The path uses the platform default charset. 120 bytes fit before the resume
                // fields, and a path over 128 bytes makes arraycopy throw, which ends up in run's
                // generic catch.
                byte[] tempBuffer = filePath.getBytes();
                System.arraycopy(tempBuffer, 0, buffer, 16, tempBuffer.length);
                if (resumeOffset > 0) {
                    ByteUtils.writeInt(1, buffer, 136);
                    ByteUtils.writeInt(resumeOffset, buffer, 140);
                }
                Logger.info(logTag, "write filePath: " + filePath);
                Logger.info(logTag, "write head: " + ByteUtils.toHexString(buffer));
                output.write(buffer);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                stopped = true;
            }
        }
    }

    boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    boolean isRunning() {
        return running;
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The socket is set to null after closing, and the run loop condition checks for that.
     */
    void closeSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                Logger.info(logTag, "stopSocket.." + port);
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        Logger.info(logTag, " totalFileSize: " + totalFileSize);
        closeSocket();
        stopped = true;
        super.interrupt();
    }

    /**
     * Only a 4-byte array equal to the fixed reply marker passes.
     */
    private boolean isValidHeader(byte[] head) {
        boolean isValid = false;
        if (head.length == 4) {
            byte[] compareValue = new byte[]{(byte) 0xBB, (byte) 0xAA, (byte) 0x0B, (byte) 0xB9};
            isValid = Arrays.equals(compareValue, head);
        }
        return isValid;
    }


    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

}
