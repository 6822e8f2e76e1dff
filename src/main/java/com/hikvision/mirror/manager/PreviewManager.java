/*
 * Keeps at most one PreviewPlayer for each of channels 1 to 5 and routes start and stop requests
 * to it. startPreview creates the channel's player on first use with the given context and reuses
 * it afterwards. stopPreview only looks up an existing player and stops it. Channels outside 1 to
 * 5 get no player, so both calls do nothing for them.
 */
package com.hikvision.mirror.manager;

import android.content.Context;
import android.view.SurfaceHolder;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.preview.PreviewPlayer;

/**
 * 直播管理类:可以将其理解为播放器。
 *
 */
public class PreviewManager {
    private final String TAG = PreviewManager.class.getName();
    //五个通道
    private PreviewPlayer previewPlayer1, previewPlayer2, previewPlayer3, previewPlayer4, previewPlayer5;
    private static PreviewManager instance;

    public static PreviewManager getInstance() {
        if (instance == null) {
            synchronized (PreviewManager.class) {
                if (instance == null) {
                    instance = new PreviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开始直播
     * @param channel 预览通道
     */
    public void startPreview(Context context, int channel, SurfaceHolder holder) {
        PreviewPlayer player = getPlayer(context, channel, true);//获得播放器
        if (player != null) {
            player.startPreview(holder, channel);
        }
    }

    /**
     * 停止直播
     */
    public void stopPreview(int channel) {
        // Passing false keeps a stop from creating a player, which is why a null context is
        // acceptable here.
        PreviewPlayer preview = getPlayer(null,channel, false); //获得播放器
        releasePlayer(preview); //停止播放
    }

    /**
     * 获得播放器
     * @param channel 直播通道
     * @param isNewCreate 是否新创建播放器
     * @return 播放器
     */
    private PreviewPlayer getPlayer(Context context, int channel, boolean isNewCreate) {
        // Example: channel 3 with isNewCreate true creates previewPlayer3 once, and any later call
        // for channel 3, with either flag, returns that same instance.
        PreviewPlayer player = null;
        switch (channel) {
            case Constants.CHANNEL_1:
                //判断player是否存在，不存在且isNewCreate为true
                if (previewPlayer1 == null && isNewCreate){
                    // The player keeps the context from the first start on this channel; contexts
                    // passed later for this channel are not used.
                    previewPlayer1 = new PreviewPlayer(context);//创建此通道唯一的播放器
                }
                player = previewPlayer1;
                break;
            case Constants.CHANNEL_2:
                if (previewPlayer2 == null && isNewCreate){
                    previewPlayer2 = new PreviewPlayer(context);
                }
                player = previewPlayer2;
                break;
            case Constants.CHANNEL_3:
                if (previewPlayer3 == null && isNewCreate){
                    previewPlayer3 = new PreviewPlayer(context);
                }
                player = previewPlayer3;
                break;
            case Constants.CHANNEL_4:
                if (previewPlayer4 == null && isNewCreate){
                    previewPlayer4 = new PreviewPlayer(context);
                }
                player = previewPlayer4;
                break;
            case Constants.CHANNEL_5:
                if (previewPlayer5 == null && isNewCreate){
                    previewPlayer5 = new PreviewPlayer(context);
                }
                player = previewPlayer5;
                break;
            // Unknown channels, including NO_CHANNEL, fall through here and return null.
            default:
                break;
        }
        return player;
    }

    private void releasePlayer(PreviewPlayer preview) {
        if (preview != null) {
            // The player is only stopped, not cleared from its field, so the next startPreview on
            // that channel reuses it.
            preview.stopPreview();
        }
    }
}
