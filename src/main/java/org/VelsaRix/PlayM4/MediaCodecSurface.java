/*
 * Creates a SurfaceTexture on a given GL texture name, plus a Surface over it, and lets a caller
 * wait for frames to arrive. InitST must run before awaitNewImage, since awaitNewImage uses
 * mSurfaceTexture. onFrameAvailable sets a flag under mFrameSyncObject. awaitNewImage waits on
 * that flag, clears it and then latches the frame with updateTexImage.
 */
package org.VelsaRix.PlayM4;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

public class MediaCodecSurface implements SurfaceTexture.OnFrameAvailableListener {

    private final String TAG = "PlayerSDK";
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mDecodeSurface = null;
    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private boolean mFrameAvailable = false;

    public void onFrameAvailable(SurfaceTexture st) {

        // A callback that finds the flag already set leaves it set and returns without notifying:
        // the waiter was notified by the first one.
        synchronized (mFrameSyncObject) {
            if (!mFrameAvailable) {
                mFrameAvailable = true;
            } else {
                return;
            }

            mFrameSyncObject.notifyAll();
        }
    }

    /**
     * Returns 0 on success or 32769 otherwise; registering this object as the listener is what
     * lets arriving frames wake awaitNewImage.
     */
    public int InitST(int texturename) {

        mSurfaceTexture = new SurfaceTexture(texturename);
        if (null == mSurfaceTexture) {
            return 32769;
        }

        mSurfaceTexture.setOnFrameAvailableListener(this);

        mDecodeSurface = new Surface(mSurfaceTexture);
        if (null == mDecodeSurface) {
            return 32769;
        }
        return 0;
    }

    /**
     * Returns 0 after latching, or 32772 if the wait is interrupted or updateTexImage throws; a 10
     * ms wait with no frame is not an error, as it breaks out and still latches.
     */
    public int awaitNewImage() {

        final int TIMEOUT_MS = 10;
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        Log.e(TAG, "frame wait timed out break");
                        break;
                    } else {
                        continue;
                    }

                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    return 32772;
                }
            }
            // Cleared while still holding the lock, so the next onFrameAvailable call sets it
            // again and notifies.
            mFrameAvailable = false;
        }
        try {
            // Latch the data.
            mSurfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
            return 32772;
        }

        return 0;
    }
}
