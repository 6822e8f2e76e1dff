package com.hikvision.aidl;

import android.os.IInterface;

/**
 * Callback of RecordHttpService.startRecordingWithKey. Only its binder is sent.
 */
public interface MsgCallbackWithKey extends IInterface {
}
