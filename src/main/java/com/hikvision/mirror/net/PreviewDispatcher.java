/*
 * Consumer half of the preview ring buffer. It polls the owner's shared indices, and for each
 * ready slot reads the 4-byte length at the slot start. It then copies that many following bytes,
 * passes them to the owner's callback, and advances readIndex, wrapping after the last slot.
 */
package com.hikvision.mirror.net;

import com.hikvision.mirror.util.ByteUtils;
import com.hikvision.mirror.util.Logger;

import java.util.Arrays;

/**
 * 从环形缓冲区逐帧读取预览数据并回调
 */
class PreviewDispatcher extends Thread {

    int dataLength = 0;
    private boolean running = true;
    final PreviewThread owner;
    PreviewDispatcher(PreviewThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void interrupt() {
        running = false;
        super.interrupt();
    }

    @Override
    public void run() {
        super.run();
        Logger.info(owner.logTag, "write thread is started.");
        while (running) {
            // A slot counts as ready only once writeIndex has moved past it.
            if (owner.readIndex != owner.writeIndex){
                int offset = owner.readIndex * owner.frameSize;
                dataLength = ByteUtils.readInt(owner.buffer, offset, 4);
                // A length outside 0..1400 means the slot is out of step with the data, so all
                // three shared indices are reset and the buffered frames are dropped.
                if (dataLength < 0 || dataLength > 1400) {
                    Logger.info(owner.logTag, "数据长度错误：" + dataLength);
                    owner.writeOffset = 0;
                    owner.writeIndex = 0;
                    owner.readIndex = 0;
                    continue;
                }
                if (owner.callback != null){
                    byte[] data = Arrays.copyOfRange(owner.buffer,offset + 4, offset + 4 + dataLength);
                    owner.callback.onPreviewData(data.length,data);
                }
                if(owner.readIndex < owner.frameCount - 1){
                    owner.readIndex++;
                } else {
                    owner.readIndex = 0;
                }
            } else {
                try {
                    // The loop polls every 20 ms while the buffer is empty; interrupt clears
                    // running first, so the swallowed InterruptedException still ends the loop.
                    sleep(20);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
