/*
 * Receives the live preview stream. run connects with a 3 s read timeout, starts a
 * PreviewDispatcher, sends "RTP", and reads a 40-byte head that it passes to onReceiveHead. After
 * that it copies every received chunk into a ring buffer of 1000 slots of 1404 bytes each. The
 * dispatcher thread reads complete slots from the same buffer, coordinating through the volatile
 * indices. The dispatcher keeps polling after run ends; only interrupt stops it and resets the
 * indices.
 */
package com.hikvision.mirror.net;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.util.Logger;
import com.hikvision.mirror.interfaces.DataCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 接收预览数据
 */
public class PreviewThread extends Thread {

    final String logTag = PreviewThread.class.getName();
    private Socket socket = null;
    private String host = Constants.DEVICE_IP; // 默认IP地址
    private int port;
    private boolean running = true;
    /**
     * 是否被停止
     */
    private boolean stopped = false;
    private PreviewDispatcher dispatcher = null;


    /**
     * These indices are shared with the dispatcher: writeOffset is the byte position of the next
     * write, writeIndex is the slot it falls in, and readIndex is the next slot to hand out.
     */
    volatile int writeIndex = 0;
    volatile int writeOffset = 0;
    volatile int readIndex = 0;
    // 帧数据缓冲区
    int frameCount = 1000;
    // 单帧数据大小
    int frameSize = 1400 + 4;
    /**
     * Each slot holds a 4-byte length followed by up to 1400 bytes, the same limit the dispatcher
     * checks; the buffer is 1000 × 1404 = 1,404,000 bytes.
     */
    int bufferSize = frameCount * frameSize;
    byte[] buffer = new byte[bufferSize];
    DataCallback callback = null;

    public PreviewThread(int port, DataCallback callback) {
        super();
        this.socket = new Socket();
        this.port = port;
        this.callback = callback;
        this.dispatcher = new PreviewDispatcher(this);
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        InputStream input = null;
        OutputStream output = null;

        Logger.info(logTag, "connect to " + port);
        try {
            Logger.info(logTag, "try to connect...");
            socket.connect(new InetSocketAddress(host, port));
            Logger.info(logTag, "socket is connected ? " + socket.isConnected());
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
            // Three seconds without data throws SocketTimeoutException and ends the receive loop.
            socket.setSoTimeout(3000);
            Logger.info(logTag, "socket buffer  ? " + socket.getReceiveBufferSize());

            // Started only after the connect succeeds, so a failed connect leaves the dispatcher
            // unstarted.
            dispatcher.start();

            output = socket.getOutputStream();
            output.write("RTP".getBytes());

            input = socket.getInputStream();

            // 第一个包先读取40字节的帧头信息
            int headSize = 40;
            byte[] headBuf = new byte[headSize];
            int headLen = 0;
            // A read may return fewer bytes than asked for, so this loops until all 40 head bytes
            // are in.
            while (headLen != headSize) {
                int readSize = input.read(headBuf, headLen, headSize - headLen);
                headLen += readSize;
            }
            if (callback != null)
                callback.onReceiveHead(headBuf);

            int offset = 0;
            int receiveLength;
            // Each read takes up to 20 slots' worth, 28,080 bytes, always into the start of
            // tempBuf because offset stays 0.
            int length = 20 * frameSize;
            byte[] tempBuf = new byte[length];
            while (!stopped && socket != null && !socket.isClosed()) {
                receiveLength = input.read(tempBuf, offset, length);
                if (receiveLength <= 0) {
                    break;
                }
                setRunning(true);

                // Chunks are copied in stream order with no regard to slot borders, so slot
                // contents line up only if the stream itself is made of 1404-byte records.
                if (writeOffset + receiveLength <= bufferSize) {
                    System.arraycopy(tempBuf, 0, buffer, writeOffset, receiveLength);
                    writeOffset += receiveLength;
                } else {
                    // Wrap example: at writeOffset 1,400,000, a 10,000-byte chunk puts 4,000 bytes
                    // at the end and 6,000 at the start, leaving writeOffset 6,000 and writeIndex
                    // 4.
                    System.arraycopy(tempBuf, 0, buffer, writeOffset, bufferSize - writeOffset);
                    System.arraycopy(tempBuf, bufferSize - writeOffset, buffer,
                            0, writeOffset + receiveLength - bufferSize);
                    writeOffset = writeOffset + receiveLength - bufferSize;
                }
                // writeIndex is the slot still being filled, so the dispatcher reads only slots
                // wholly behind it. The writer never consults readIndex, so it overwrites unread
                // slots once it laps the dispatcher.
                writeIndex = writeOffset / frameSize;
                // Only an exact fill to bufferSize gives slot 1000, which is mapped back to 0.
                if (frameCount == writeIndex) {
                    writeIndex = 0;
                }
            }

        } catch (SocketTimeoutException e) {
            Logger.info(logTag, "socket timeout!!!!!!" + android.os.Process.myTid());
        } catch (IOException e) {
            Logger.info(logTag, "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(logTag, "other Exception..");
        } finally {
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

    boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private void closeSocket() {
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
        // Closing the socket first unblocks a read in run; the dispatcher is then stopped and
        // dropped, and the indices are reset.
        closeSocket();
        stopped = true;
        if (dispatcher != null) {
            dispatcher.interrupt();
            dispatcher = null;
        }
        readIndex = 0;
        writeOffset = 0;
        writeIndex = 0;
        super.interrupt();
    }
}
