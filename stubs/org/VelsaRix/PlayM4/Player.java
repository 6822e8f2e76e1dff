/*
 * Per port, calls must come in the order getPort, openStream, play, inputData, then stop,
 * closeStream and freePort, and each step checks the state the step before it set. Errors on a
 * held port go to that port's own slot. Errors for a bad or unheld port go to one shared value,
 * which getLastError gives back for an out-of-range port. The open mode, buffer size, display
 * frame count and surface are taken but never used.
 */
package org.VelsaRix.PlayM4;

import android.view.SurfaceHolder;

/**
 * Stand-in for the vendor's native video player, which can't run here. It hands out ports 0 to 15
 * and keeps each port's state (stream open, playing, hard decode) and the bytes it took; it decodes
 * and draws nothing. A call on a port in the wrong state answers false and sets the last error.
 */
public class Player {

    /** Error codes of the stand-in: no free port, bad port or state, bad input. */
    private static final int ERROR_NO_PORT = 1;
    private static final int ERROR_STATE = 2;
    private static final int ERROR_INPUT = 3;

    private static final int PORT_COUNT = 16;
    private static final Player INSTANCE = new Player();

    private final boolean[] used = new boolean[PORT_COUNT];
    private final boolean[] open = new boolean[PORT_COUNT];
    private final boolean[] playing = new boolean[PORT_COUNT];
    private final int[] hardDecode = new int[PORT_COUNT];
    private final long[] inputBytes = new long[PORT_COUNT];
    private final int[] lastError = new int[PORT_COUNT];
    private int lastPortError;

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        for (int port = 0; port < PORT_COUNT; port++) {
            if (!used[port]) {
                used[port] = true;
                open[port] = playing[port] = false;
                hardDecode[port] = 0;
                inputBytes[port] = 0;
                lastError[port] = 0;
                return port;
            }
        }
        lastPortError = ERROR_NO_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (!held(port)) {
            return false;
        }
        used[port] = open[port] = playing[port] = false;
        return true;
    }

    public synchronized int getLastError(int port) {
        return valid(port) ? lastError[port] : lastPortError;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return held(port);
    }

    public synchronized boolean openStream(int port, byte[] header, int headerLength, int bufferSize) {
        if (!(held(port) && state(port, !open[port]))) {
            return false;
        }
        if (header == null || headerLength <= 0) {
            return fail(port, ERROR_INPUT);
        }
        open[port] = true;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        if (!(held(port) && state(port, open[port]))) {
            return false;
        }
        open[port] = false;
        return true;
    }

    public synchronized boolean setHardDecode(int port, int enable) {
        if (!held(port)) {
            return false;
        }
        hardDecode[port] = enable;
        return true;
    }

    /** 1 while hard decoding is on, 0 for soft decoding. */
    public synchronized int getDecoderType(int port) {
        return held(port) ? hardDecode[port] : 0;
    }

    public synchronized boolean setDisplayBuf(int port, int frames) {
        return held(port) && (frames > 0 || fail(port, ERROR_INPUT));
    }

    public synchronized boolean play(int port, SurfaceHolder holder) {
        if (!(held(port) && state(port, open[port]))) {
            return false;
        }
        if (holder == null) {
            return fail(port, ERROR_INPUT);
        }
        playing[port] = true;
        return true;
    }

    public synchronized boolean stop(int port) {
        if (!(held(port) && state(port, playing[port]))) {
            return false;
        }
        playing[port] = false;
        return true;
    }

    public synchronized boolean resetSourceBuffer(int port) {
        return held(port) && state(port, open[port]);
    }

    public synchronized boolean inputData(int port, byte[] data, int length) {
        if (!(held(port) && state(port, open[port] && playing[port]))) {
            return false;
        }
        if (data == null || length < 1 || length > data.length) {
            return fail(port, ERROR_INPUT);
        }
        inputBytes[port] += length;
        return true;
    }

    /** For the host: whether the port is held, its stream open and playing. */
    public synchronized boolean isPlaying(int port) {
        return valid(port) && used[port] && open[port] && playing[port];
    }

    /** For the host: the bytes that inputData took on the port since it was handed out. */
    public synchronized long getInputBytes(int port) {
        return valid(port) ? inputBytes[port] : 0;
    }

    private boolean valid(int port) {
        return port >= 0 && port < PORT_COUNT;
    }

    private boolean held(int port) {
        if (!valid(port) || !used[port]) {
            lastPortError = ERROR_STATE;
            return false;
        }
        return true;
    }

    private boolean state(int port, boolean state) {
        return state || fail(port, ERROR_STATE);
    }

    private boolean fail(int port, int error) {
        lastError[port] = error;
        return false;
    }
}
