/*
 * Checks the two DBA volume settings made through the API singleton. The volume goes to the music
 * stream of AudioManager, and a negative value leaves it unchanged. The volume-enable flag is
 * stored in the settings provider under the DBA volume-enable key as the text "true" or "false".
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.hikvision.mirror.constant.Constants;
import com.hikvision.mirror.util.ProviderConstants;
import com.hikvision.mirror.util.ProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.DeviceSettingsProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void volumeIsSetAndANegativeValueIgnored() {
        Application app = DeviceHost.init();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        HikMirrorApi.getInstance().setDBAVolume(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // -1 is ignored, so the earlier volume of 7 must remain.
        HikMirrorApi.getInstance().setDBAVolume(-1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeEnableFlagIsInsertedThenUpdated() {
        // The provider is registered under ProviderHelper's authority before initialization so
        // that the API's writes reach it. The first write finds no row and inserts one; the second
        // must update that row, since the provider's update returns 0 for a key it lacks.
        Robolectric.setupContentProvider(DeviceSettingsProvider.class, ProviderHelper.AUTHORITY);
        Application app = DeviceHost.init();
        HikMirrorApi.getInstance().setDBAVolumeEnable(true);
        assertEquals("true", ProviderHelper.getValue(app, ProviderConstants.OTHER_URI, Constants.DBA_VOLUME_ENABLE_KEY));
        HikMirrorApi.getInstance().setDBAVolumeEnable(false);
        assertEquals("false", ProviderHelper.getValue(app, ProviderConstants.OTHER_URI, Constants.DBA_VOLUME_ENABLE_KEY));
    }
}
