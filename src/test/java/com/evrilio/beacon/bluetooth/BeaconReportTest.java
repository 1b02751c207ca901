/*
 * Feeds hand-built advertisement records through BleHost to a started Hanabee and checks what
 * reaches RecordingCallback. It covers iBeacon records with and without the name marker and at a
 * shifted offset, Hanabee records of both app types, and records that must be dropped. Every test
 * relies on start leaving Hanabee scanning, since advertise reaches only registered scan
 * callbacks.
 */
package com.evrilio.beacon.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrilio.beacon.BleHost;
import com.evrilio.beacon.RecordingCallback;
import com.evrilio.beacon.model.BeaconHanabee;
import com.evrilio.beacon.model.BeaconInfo;
import com.evrilio.beacon.model.BeaconiBeacon;
import com.evrilio.beacon.proximity.ProximityList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeaconReportTest {
    @Rule
    public BleHost host = new BleHost();
    private final RecordingCallback callback = new RecordingCallback();
    private Hanabee hanabee;

    @Before
    public void start() throws Exception {
        // host.hanabee idles the looper, so the service is connected before startHanabee.
        hanabee = host.hanabee();
        hanabee.startHanabee(callback);
        host.awaitScan(true);
    }

    @Test
    public void anIBeaconIsReported() {
        host.advertise("00:11:22:33:44:55", "lobby", -65, BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false));
        // The marker record must read as iBeaconConnectable, and minor 65535 must come back
        // unsigned.
        host.advertise("00:11:22:33:44:56", "door", -70, BleHost.iBeacon(BleHost.UUID, 1, 65535, -60, true));
        // A 3-byte first structure in place of the flags puts the iBeacon prefix one byte later.
        byte[] later = new byte[31];
        // Bytes 0 to 3 form one structure of length 3, type 0x19 and two zero bytes. Stepping by
        // length bytes therefore lands on the copied iBeacon structure at byte 4.
        later[0] = 3;
        later[1] = 0x19;
        // Copies the 27 bytes after the flags, giving 4 + 27 = 31 bytes, the full size of a legacy
        // advertisement.
        System.arraycopy(BleHost.iBeacon(BleHost.UUID, 9, 8, -58, false), 3, later, 4, 27);
        host.advertise("00:11:22:33:44:57", "hall", -75, later);
        assertEquals(3, callback.iBeacons.size());
        BeaconiBeacon beacon = callback.iBeacons.get(0);
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", beacon.getUUID16());
        assertEquals(500, beacon.getMajor());
        assertEquals(7, beacon.getMinor());
        assertEquals(-59, beacon.getMeasuredPower());
        assertEquals(BeaconInfo.BeaconMode.iBeacon, beacon.getBeaconMode());
        assertEquals(-65, beacon.getRssi());
        assertEquals("lobby", beacon.getDeviceName());
        assertEquals("00:11:22:33:44:55", beacon.getMacAddress());
        // The seen time must be 14 digits and nothing else, whatever the device's locale.
        assertTrue(beacon.getOc_dt().matches("\\d{14}"));
        assertEquals(65535, callback.iBeacons.get(1).getMinor());
        assertEquals(BeaconInfo.BeaconMode.iBeaconConnectable, callback.iBeacons.get(1).getBeaconMode());
        BeaconiBeacon shifted = callback.iBeacons.get(2);
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", shifted.getUUID16());
        assertEquals(9, shifted.getMajor());
        assertEquals(8, shifted.getMinor());
        assertEquals(-58, shifted.getMeasuredPower());
        assertTrue(callback.hanabees.isEmpty());
    }

    @Test
    public void aHanabeeBeaconIsReportedFromItsDecodedPayload() {
        ProximityList regions = new ProximityList();
        // The region is given with an upper-case UUID08 and a dash. Reports come back in lower
        // case, and the proximity key also drops the dash.
        regions.addProximityRegion("12345678-9ABCDEF0", 3, 0, 3f, 1f);
        hanabee.setProximityList(regions);
        // App type 0xF0 must read as NonConnectable and 0xF1 as Connectable, with the battery
        // taken from byte 8.
        host.advertise("00:11:22:33:44:57", "hanabee", -55, BleHost.hanabee(0xF0, 87, BleHost.UUID08, 3, 4, -61));
        host.advertise("00:11:22:33:44:58", "hanabee", -56, BleHost.hanabee(0xF1, 50, BleHost.UUID08, 3, 5, -62));
        assertEquals(2, callback.hanabees.size());
        BeaconHanabee beacon = callback.hanabees.get(0);
        assertEquals(87, beacon.getBattery());
        assertEquals("12345678-9abcdef0", beacon.getUUID08());
        assertEquals(3, beacon.getMajor());
        assertEquals(4, beacon.getMinor());
        assertEquals(-61, beacon.getMeasuredPower());
        assertEquals(BeaconInfo.BeaconMode.NonConnectable, beacon.getBeaconMode());
        assertEquals(-55, beacon.getRssi());
        assertEquals(BeaconInfo.BeaconMode.Connectable, callback.hanabees.get(1).getBeaconMode());
        // Both feed the UUID region by their UUID08, any minor.
        assertEquals(2, callback.proximity.size());
        for (String call : callback.proximity) {
            assertTrue(call.startsWith("123456789abcdef0/3/0 "));
        }
        assertTrue(callback.iBeacons.isEmpty());
    }

    @Test
    public void recordsWithoutAFullManufacturerStructureAreNotReported() {
        host.advertise("00:11:22:33:44:59", "tag", -60, new byte[] {2, 1, 6, 3, 3, (byte) 0xAA, (byte) 0xFE});
        // This manufacturer structure ends at byte 10, far shorter than the 21 bytes that follow
        // the flags in BleHost.hanabee's record.
        host.advertise("00:11:22:33:44:59", "tag", -60, new byte[] {2, 1, 6, 7, -1, 0x59, 0, (byte) 0xF0, 1, 2, 3});
        byte[] runsPastTheEnd = BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false);
        // A length of 0x1B claims 27 bytes after itself where only 26 remain, so the structure
        // runs one byte past the array.
        runsPastTheEnd[3] = 0x1B;
        host.advertise("00:11:22:33:44:59", "tag", -60, runsPastTheEnd);
        // A null record must be ignored without an exception reaching the test.
        host.advertise("00:11:22:33:44:59", "tag", -60, null);
        assertTrue(callback.iBeacons.isEmpty());
        assertTrue(callback.hanabees.isEmpty());
    }
}
