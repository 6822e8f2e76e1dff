/*
 * Plays one live channel into a SurfaceHolder. startPreview selects the stream port for the
 * channel, sets up a Player port, pushes the bundled RTP.bin asset into it, then starts a
 * PreviewThread that calls back onPreviewData for each packet. Packets go to the player under a
 * lock on the player object, the same lock stopPlayer takes to release the port. Two counters
 * track runs of soft decoding and of input failures, and either reaching 200 calls exceedMaxError.
 * The object is reusable, and each start builds a new port and thread.
 */
package com.hikvision.mirror.preview;

import android.content.Context;
import android.view.SurfaceHolder;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.interfaces.DataCallback;
import com.hikvision.mirror.interfaces.PreviewCallback;
import com.hikvision.mirror.net.PreviewThread;
import com.hikvision.mirror.util.ByteUtils;
import com.hikvision.mirror.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.VelsaRix.PlayM4.Player;

/**
 * 预览管理
 * 
 *
 */
public class PreviewPlayer implements DataCallback {

	private final String TAG = PreviewPlayer.class.getName();
	/**
	 * Non-null only while a port is held: set in initPlayer, cleared in stopPlayer.
	 */
	private Player player = null;
	/**
	 * 0 to 15 while a port is held, -1 after release.
	 */
	private int portId;
	/**
	 * Handed to PreviewThread when it is built; later changes do not reach a running thread.
	 */
	private int streamPort;
	private SurfaceHolder surfaceHolder;
	private Context context;
	private PreviewThread previewThread;
	private PreviewCallback previewCallback;

	/**
	 * Set true before setup and false on failure or stop; startPreview reads it to end a running
	 * session first.
	 */
	boolean running = false;
	// 解码类型为软解的累计次数
	int decodeErrorCount = 0;
	// 推流出错的累计次数
	int inputErrorCount = 0;
	// 累计达到这个次数时通知调用者
	int maxErrorCount = 200;

	/**
	 * Last error from a failed inputData, logged only when the failure count reaches the limit.
	 */
	int lastErrorCode;

	/**
	 * 20 × 1024 × 1024 = 20,971,520 bytes, the source buffer size given to openStream.
	 */
	private final int BUFFER_SIZE = 20 * 1024 * 1024;

	public PreviewPlayer(Context context) {
		this.context = context;
	}

	public void setPreviewCallback(PreviewCallback previewCallback) {
		this.previewCallback = previewCallback;
	}

	/**
	 * Only channels 1–5 are accepted. Any other value is logged and ignored, and no callback
	 * fires.
	 */
	public void startPreview(SurfaceHolder surfaceHolder, int chanNo) {
		if (chanNo < Constants.CHANNEL_1 || chanNo > Constants.CHANNEL_5) {
			Logger.info(TAG, "startPreview chanNo is illegal : [" + chanNo
					+ "]");
			return;
		}
		this.surfaceHolder = surfaceHolder;
		// A running preview is stopped first, so the callback sees notifyStop before notifyStart.
		if (running) {
			// 已经在运行中，先停止
			stopPreview();
		}
		// Chosen before the thread is built, since the thread receives streamPort at construction.
		selectStreamPort(chanNo);
		Logger.info(TAG, "startPreview...");
		running = true;
		// stopPreview sets previewThread to null, so each start creates a new player and a new
		// receiving thread. The asset is fed inside initPlayer before the thread starts.
		if (previewThread == null) {
			if (!initPlayer()) {
				// A player that could not be set up is released, and neither the thread nor
				// notifyStart follows.
				running = false;
				stopPlayer();
				return;
			}
			// The thread delivers packets back to this object through onPreviewData.
			previewThread = new PreviewThread(streamPort, this);
			previewThread.start();
		}
		if (previewCallback != null) {
			previewCallback.notifyStart();
		}
	}

	/**
	 * Channel n maps to port 9800 + n, e.g. channel 3 -> 9803. Any other value leaves streamPort
	 * unchanged.
	 */
	private void selectStreamPort(int chanNo) {
		switch (chanNo) {
		case Constants.CHANNEL_1:
			streamPort = Constants.SERVICE_PORT_1;
			break;
		case Constants.CHANNEL_2:
			streamPort = Constants.SERVICE_PORT_2;
			break;
		case Constants.CHANNEL_3:
			streamPort = Constants.SERVICE_PORT_3;
			break;
		case Constants.CHANNEL_4:
			streamPort = Constants.SERVICE_PORT_4;
			break;
		case Constants.CHANNEL_5:
			streamPort = Constants.SERVICE_PORT_5;
			break;
		default:
			break;
		}
	}

	/**
	 * Both error counters restart from zero for the next session. The thread is signalled before
	 * the player is released.
	 */
	public void stopPreview() {
		Logger.info(TAG, "stopPreview...");
		decodeErrorCount = 0;
		inputErrorCount = 0;
		// The thread is signalled first; a packet already inside inputPreviewData finishes under
		// the player lock before stopPlayer can free the port, and any later one finds player
		// null.
		stopThread();
		stopPlayer();
		if (previewCallback != null) {
			// Fires on every call, even when nothing was running, and inside startPreview when a
			// session is replaced.
			previewCallback.notifyStop();
		}
	}

	private void stopThread() {
		Logger.info(TAG, "stopThread...");
		running = false;
		if (previewThread != null) {
			previewThread.interrupt();
			previewThread = null;
		}
	}

	/**
	 * The outer check avoids synchronizing on null. The inner check re-reads player under the
	 * lock. Release order is: clear buffer, turn off hard decode, stop, close stream, free port.
	 * portId -1 marks that no port is held.
	 */
	private void stopPlayer() {
		Logger.info(TAG, "start to stop Player..");
		// 在同步块内停止并置空，避免调用inputData方法的时候报player空指针异常
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					Logger.info(TAG, "stop Player....");
					player.resetSourceBuffer(portId);
					player.setHardDecode(portId, 0);
					player.stop(portId);
					player.closeStream(portId);
					player.freePort(portId);
					player = null;
					portId = -1;
				}
			}
		}
	}

	/**
	 * 初始化player
	 * 
	 * @return 执行结果
	 */
	private boolean initPlayer() {
		// Needs both a surface and a context. startPreview stores the surface before calling this.
		if (surfaceHolder == null || context == null) {
			Logger.info(TAG, "mSurfaceHolder or mContext is null");
			return false;
		}
		// Header passed to openStream ahead of any data; its full length, 40 bytes, goes with it.
		byte[] streamHeader = { 0x49, 0x4D, 0x4B, 0x48, 0x1, 0x1, 0x0, 0x0,
				0x04, 0, 0x1, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0 };
		player = Player.getInstance();
		if (player == null) {
			return false;
		}
		portId = player.getPort();
		// Port numbers outside 0–15 count as an allocation failure.
		if (portId < 0 || portId > 15) {
			Logger.info(TAG,
					"player.getPort() error code is " + player.getLastError(portId));
			return false;
		}
		Logger.info(TAG, "init player player: " + player);
		Logger.info(TAG, "init player portID: " + portId);
		// 设置拉流模式
		if (!player.setStreamOpenMode(portId, 0)) {
			Logger.info(TAG, "player.setStreamOpenMode error code is " + player.getLastError(portId));
			return false;
		}
		// Any failure from here on returns false, and startPreview then releases the port through
		// stopPlayer.
		if (!player.openStream(portId, streamHeader, streamHeader.length,
				BUFFER_SIZE)) {
			Logger.info(TAG,
					"onNPCData openStreamAdvanced fail err="
							+ player.getLastError(portId));
			return false;
		}
		// Failures of hard decode and display buffer setup are only logged, and initialization
		// continues.
		if (!player.setHardDecode(portId, 1)) {
			Logger.info(TAG,
					"setHardDecode error code is "
							+ player.getLastError(portId));
		}
		if (!player.setDisplayBuf(portId, 400)) {
			Logger.info(TAG,
					"setDisplayBuf error code is " + player.getLastError(portId));
		}
		// Playing onto the surface is required; a failure here aborts setup like a failed open.
		if (!player.play(portId, surfaceHolder)) {
			Logger.info(TAG,
					"onNPCData play fail  " + player.getLastError(portId));
			return false;
		}
		// Runs synchronously on the caller's thread, after play and before any network data is
		// fed.
		feedRtpStream();
		Logger.info(TAG, "----------  initPlayer end ----");
		return true;
	}

	/**
	 * 从assets读取RTP.bin，按「4字节长度 + 数据体」分片输入player
	 */
	private void feedRtpStream() {
		// Record format is a 4-byte length followed by that many bytes. Example: if the header
		// yields 1200, the next reads fill a new 1200-byte array, which is then passed to the
		// player whole.
		InputStream inputStream = null;
		try {
			int headerLen = 4;
			byte[] header = new byte[headerLen];
			// bytes is the buffer being filled: first the 4-byte header, then a record body, then
			// the header again.
			byte[] bytes = header;
			int length = headerLen;
			boolean parseHeader = true;
			int offset = 0;
			inputStream = context.getAssets().open("RTP.bin");
			if (inputStream != null) {
				int count = 0;
				// read may return fewer bytes than requested, so offset accumulates until the
				// buffer is full. A record length of 0 asks for 0 bytes, which returns 0 and ends
				// the feed. A partial record at end of stream is dropped.
				while ((count = inputStream.read(bytes, offset, length - offset)) > 0) {
					if (offset + count < length) {
						// 假如没读完，就累加偏移量，继续读
						offset += count;
						continue;
					}
					offset = 0;
					if (parseHeader) {
						// 解析长度后重新分配
						length = ByteUtils.bytesToInt(bytes, 0);
						bytes = new byte[length];
						parseHeader = false;
					} else {
						// 读取数据体推流
						if (player != null) {
							// This call does not take the player lock, unlike inputPreviewData.
							player.inputData(portId, bytes, length);
						}
						parseHeader = true;
						// 重新读取长度
						bytes = header;
						length = headerLen;
					}
				}
			}
		} catch (IOException e) {
			// A missing or unreadable asset is only logged, and initPlayer still returns true.
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called for each packet delivered by the receiving thread.
	 */
	private void inputPreviewData(final int dataLength, final byte[] dataBuffer) {
		// Read once: stopPlayer may set the field to null from another thread at any time.
		final Player player = this.player;
		if (player != null) {
			// The null check, the decoder query and inputData run under the same lock as
			// stopPlayer, so the port cannot be freed in the middle of a call.
			synchronized (player) {
				if (this.player != null) {
					// Only consecutive soft-decoded packets count: 199 soft packets followed by
					// one other resets the count to 0.
					if (player.getDecoderType(portId) == 0) {
						// 解码类型为软解时连续计数
						decodeErrorCount++;
					} else {
						// 反之重置
						decodeErrorCount = 0;
					}
					// 输入流数据
					if (!player.inputData(portId, dataBuffer, dataLength)) {
						// Read right after the failed call, while the lock is held, so no other
						// call on the port can change it first.
						lastErrorCode = player.getLastError(portId);
						inputErrorCount++;
					} else {
						inputErrorCount = 0;
					}
				}
			}
			// 达到最大次数时通知调用者
			if (previewCallback != null && decodeErrorCount == maxErrorCount) {
				previewCallback.exceedMaxError();
				decodeErrorCount = 0;
			}
			if (previewCallback != null && inputErrorCount == maxErrorCount) {
				Logger.info(TAG, "inputData error..." + lastErrorCode);
				previewCallback.exceedMaxError();
				inputErrorCount = 0;
			}
		}
	}

	/**
	 * 将开关状态传给预览线程
	 * 
	 * @param isHeard
	 *            是否开启
	 */
	public void setSoundEnabled(boolean isHeard) {
		// The sound flag lives in the thread. With no thread, the setting is dropped and
		// isSoundEnabled reports false.
		if (previewThread != null) {
			previewThread.setRunning(isHeard);
		}
	}

	public boolean isSoundEnabled() {
		if (previewThread != null) {
			return previewThread.isRunning();
		}
		return false;
	}

	/**
	 * Header packets are ignored; only data packets reach the player.
	 */
	@Override
	public void onReceiveHead(byte[] previewHead) {

	}

	@Override
	public void onPreviewData(int dataLength, byte[] dataBuffer) {
		inputPreviewData(dataLength, dataBuffer);
	}
}
