/*
 * Callback through which the recording service reports messages, notifications and events, each
 * with message id, number, channel and result string.
 */
package com.hikvision.aidl;

import android.os.IInterface;

/**
 * Callback of RecordHttpService.startRecordingNotify. Transaction codes 1 to 3 follow the
 * declaration order.
 */
public interface MsgCallbackNotificationWithKey extends IInterface {

    void onMessageWithKey(int msgId, int msgNo, int chanNo, String rval);

    void onNotifyWithKey(int msgId, int msgNo, int chanNo, String rval);

    void onEventWithKey(int msgId, int msgNo, int chanNo, String rval);
}
