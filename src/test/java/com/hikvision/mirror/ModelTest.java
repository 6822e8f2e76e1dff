/*
 * Checks the app's JSON models and byte helpers under Robolectric, with each test building its own
 * objects so no state is shared. A snapshot notification is parsed into file entries and must
 * survive a trip through toJSONString and back. A DBA setting DTO must serialize into a
 * msgId/token/param envelope with booleans written as 0 or 1, and its nested info must parse back
 * through resolve. ByteUtils must read and write ints little-endian, and MediaCodecSurface must
 * report 0 once a frame has been handed to it.
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import com.hikvision.mirror.bean.ClipParamModel;
import com.hikvision.mirror.bean.DbaParamInfoModel;
import com.hikvision.mirror.bean.FileModel;
import com.hikvision.mirror.bean.NotificationModel;
import com.hikvision.mirror.bean.SnapshotParamModel;
import com.hikvision.mirror.bean.dto.SetDbaSettingDTO;
import com.hikvision.mirror.util.ByteUtils;
import com.hikvision.mirror.util.NotificationParser;

import org.VelsaRix.PlayM4.MediaCodecSurface;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void notificationListsFilesAndRoundTrips() {
        // Each listing entry carries its path under "name" and its lock state as 1 or 0. The
        // assertions below require 1 to map to isLocked true and 0 to false, and the entries to
        // keep their JSON order.
        String json = "{\"type\":\"snapshot\",\"param\":\"1\",\"listing\":["
                + "{\"name\":\"/a.jpg\",\"fileSize\":12,\"locked\":1},{\"name\":\"/b.jpg\",\"fileSize\":34,\"locked\":0}]}";
        NotificationModel model = NotificationParser.parseNotification(json);
        List<FileModel> files = model.getFileList();
        assertEquals(2, files.size());
        assertEquals("/b.jpg", files.get(1).getFilePath());
        assertEquals(12, files.get(0).getFileSize());
        assertTrue(files.get(0).isLocked());
        assertFalse(files.get(1).isLocked());

        // Round trip: the parsed model is written out and parsed again. Path, size and lock state
        // must all come back, so toJSONString has to write the listing with the same keys the
        // parser reads.
        List<FileModel> again = NotificationParser.parseNotification(model.toJSONString()).getFileList();
        assertEquals(2, again.size());
        assertEquals("/a.jpg", again.get(0).getFilePath());
        assertEquals(34, again.get(1).getFileSize());
        assertTrue(again.get(0).isLocked());

        // A notification with no "listing" key gives a null file list, not an empty one, so
        // callers of getFileList must check for null.
        NotificationModel bare = NotificationParser.parseNotification("{\"type\":\"event\"}");
        assertEquals("event", bare.getType());
        assertNull(bare.getFileList());
    }

    @Test
    public void dbaSettingCarriesFlagsAndNestedInfo() throws Exception {
        // The info's own enable flag and the clip's upload flag are never set, which is why the
        // checks at the end expect both to be false after the round trip.
        SnapshotParamModel snapshot = new SnapshotParamModel();
        snapshot.setNumber(3);
        snapshot.setUpload(true);
        ClipParamModel clip = new ClipParamModel();
        clip.setTime(10);
        clip.setSave(true);
        DbaParamInfoModel info = new DbaParamInfoModel();
        info.setChannel(2);
        info.setVolumeEnable(true);
        info.setSnapshot(snapshot);
        info.setClip(clip);
        SetDbaSettingDTO dto = new SetDbaSettingDTO();
        dto.setEnable(true);
        dto.setParamInfos(new DbaParamInfoModel[]{info});

        // The DTO supplies msgId 906 and token -1 by itself. Its enable flag true becomes 1, while
        // the param-level volumeEnable is 0: the DTO's own flag was never set, and the info's true
        // flag stays inside the info array.
        JSONObject message = new JSONObject(dto.toJSONString());
        assertEquals(906, message.getInt("msgId"));
        assertEquals(-1, message.getInt("token"));
        JSONObject param = message.getJSONObject("param");
        assertEquals(1, param.getInt("enable"));
        assertEquals(0, param.getInt("volumeEnable"));
        // The info array holds the serialized DbaParamInfoModel, whose nested snapshot writes its
        // upload flag true as 1.
        JSONObject nested = param.getJSONArray("info").getJSONObject(0);
        assertEquals(1, nested.getJSONObject("snapshot").getInt("upload"));

        // resolve reads the same nested object back, turning the 0/1 ints into booleans and
        // rebuilding the snapshot and clip sub-models from their nested objects.
        DbaParamInfoModel back = new DbaParamInfoModel().resolve(nested);
        assertEquals(2, back.getChannel());
        assertTrue(back.isVolumeEnable());
        assertFalse(back.isEnable());
        assertEquals(3, back.getSnapshot().getNumber());
        assertTrue(back.getSnapshot().isUpload());
        assertEquals(10, back.getClip().getTime());
        assertTrue(back.getClip().isSave());
        assertFalse(back.getClip().isUpload());
    }

    @Test
    public void bytesAreLittleEndian() {
        // Worked example: writeInt at offset 2 of a six-byte buffer stores 0x78, 0x56, 0x34, 0x12
        // in bytes 2 to 5, low byte first, and leaves bytes 0 and 1 zero, giving "000078563412".
        // readInt(b, 2, 2) reads only the two low bytes, 0x78 and 0x56, giving 0x5678.
        byte[] b = new byte[6];
        ByteUtils.writeInt(0x12345678, b, 2);
        assertEquals("000078563412", ByteUtils.toHexString(b));
        assertEquals(0x12345678, ByteUtils.toInt(b, 2));
        assertEquals(0x5678, ByteUtils.readInt(b, 2, 2));
        // Writing -1 fills bytes 0 to 3 with 0xFF, so bytesToInt must read the four bytes as one
        // signed int to give -1 back.
        ByteUtils.writeInt(-1, b, 0);
        assertEquals(-1, ByteUtils.bytesToInt(b, 0));
    }

    @Test
    public void mediaCodecSurfaceHandsOnAFrame() {
        // The frame is handed over before awaitNewImage is called, so that call has a frame to
        // take and the test expects it to return 0.
        MediaCodecSurface surface = new MediaCodecSurface();
        assertEquals(0, surface.InitST(1));
        surface.onFrameAvailable(new SurfaceTexture(1));
        assertEquals(0, surface.awaitNewImage());
    }
}
