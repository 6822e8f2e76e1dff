package com.hikvision.aidl;

import android.os.IInterface;

/**
 * Callback of RecordHttpService.startRecording. Only its binder is sent.
 */
public interface MsgCallback extends IInterface {
}
