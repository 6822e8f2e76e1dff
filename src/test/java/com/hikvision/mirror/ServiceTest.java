/*
 * Checks the client side of the service binding against the in-process service manager and
 * recording service that DeviceHost wires up before each test. It covers the two listener
 * registrations, snapshots through the API with success and failure, the DBA switch reaching the
 * service as message 906, recording-service calls passing through the binder proxy, and
 * unregistering both names.
 */
package com.hikvision.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.hikvision.aidl.RecordHttpService;
import com.hikvision.mirror.service.ServiceClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Application app;
    private String name;

    /**
     * Initialization runs before every test so each test starts from a fresh registration. The
     * package name is the key under which the listeners are registered.
     */
    @Before
    public void setUp() {
        app = DeviceHost.init();
        name = app.getPackageName();
    }

    @Test
    public void initRegistersBothListenersAndFetchesTheRecordingService() {
        // The plain package name holds the type-1 listener, which the manager calls back as soon
        // as it registers. The name with "1" appended holds the type-2 listener, which the manager
        // calls when the recording service starts or stops.
        assertArrayEquals(new int[]{1}, DeviceHost.manager().typesOf(name));
        assertArrayEquals(new int[]{2}, DeviceHost.manager().typesOf(name + "1"));
        assertNotNull(ServiceClient.getInstance().getProcessService());
    }

    @Test
    public void snapshotReportsTheNewFileOrFailure() {
        final List<Object> results = new ArrayList<>();
        // The results are read right after the call, so the callback must have run before
        // startSnap returned. On success it gets true and the path of the file the service wrote,
        // and the service's status lists that same path.
        HikMirrorApi.getInstance().startSnap(1, (ok, path) -> { results.add(ok); results.add(path); });
        assertEquals(Boolean.TRUE, results.get(0));
        File file = new File((String) results.get(1));
        assertTrue(file.isFile());
        assertTrue(DeviceHost.manager().getRecordingService().getStatus()
                .getStringArrayList("snapshots").contains(file.getPath()));

        results.clear();
        // Channel 9 is outside 1 to 5, so the service sends its error notification with rval -1,
        // and the callback gets false and a null path.
        HikMirrorApi.getInstance().startSnap(9, (ok, path) -> { results.add(ok); results.add(path); });
        assertEquals(Boolean.FALSE, results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void dbaSwitchReachesTheService() {
        // setDBAEnable sends message 906 to the recording service, which keeps the enable flag as
        // the int 1 or 0.
        HikMirrorApi.getInstance().setDBAEnable(true);
        Bundle setting = DeviceHost.manager().getRecordingService().getStatus();
        assertEquals(906, setting.getInt("dbaMsgId"));
        assertEquals(1, setting.getInt("dbaEnable"));
        HikMirrorApi.getInstance().setDBAEnable(false);
        assertEquals(0, DeviceHost.manager().getRecordingService().getStatus().getInt("dbaEnable"));
    }

    @Test
    public void recordingServiceCallsGoThroughTheProxy() throws Exception {
        // The manager attaches no local interface, so this is a proxy, and every call below is
        // marshalled through the recording service's transaction codes.
        RecordHttpService service = ServiceClient.getInstance().getProcessService();
        service.start();
        assertTrue(service.getStatus().getBoolean("running"));
        // The stored status shows the argument order: 7 is kept as the msgId, 8 as the msgNo and 2
        // as the channel number, followed by the string parameters.
        service.startRecordingWithKey(7, 8, 2, new String[]{"a", "b"}, null);
        Bundle status = service.getStatus();
        assertEquals(7, status.getInt("keyMsgId"));
        assertEquals(2, status.getInt("keyChanNo"));
        assertArrayEquals(new String[]{"a", "b"}, status.getStringArray("keyParams"));
        service.stop();
        assertFalse(service.getStatus().getBoolean("running"));
    }

    @Test
    public void unregisterDropsBothNames() {
        // The manager drops registrations one name at a time, so both nulls show that
        // unregisterServices removed both names.
        ServiceClient.getInstance().unregisterServices();
        assertNull(DeviceHost.manager().typesOf(name));
        assertNull(DeviceHost.manager().typesOf(name + "1"));
    }
}
