/*
 * Checks how setData fills a BleScanResultData from a device, a caller's tx power, an RSSI and a
 * raw record. The address, the name and the record's hex are always kept. Battery and tx power
 * come from fixed record bytes only for a device named hBeacon whose record is long enough.
 */
package com.evrilio.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleScanResultDataTest {

    /**
     * The record is 15 bytes. Byte 9 is 80, the battery, and byte 14, 0xC8, is -56 as a signed
     * byte, the tx power.
     */
    private static final byte[] RECORD = {2, 1, 6, 11, -1, 0x59, 0, 1, 2, 80, 0, 0, 0, 0, (byte) 0xC8};

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void anHBeaconTakesBatteryAndTxPowerFromItsRecord() {
        BleScanResultData data = new BleScanResultData();
        data.setData(device("00:11:22:33:44:55", "hBeacon"), -59, -70, RECORD);
        assertEquals("00:11:22:33:44:55", data.bdAddress);
        assertEquals("hBeacon", data.name);
        assertEquals(80, data.battery);
        assertEquals(-56, data.txPower, 0);
        assertEquals(-70, data.rssi, 0);
        // The record is kept as upper-case hex with no separators, two digits per byte.
        assertEquals("0201060BFF590001025000000000C8", data.scanRecord);
        assertTrue(data.isAlive);
        assertTrue(System.currentTimeMillis() - data.currentMiliSecond < 1000);
    }

    @Test
    public void otherDevicesAndShortRecordsKeepTheCallersTxPower() {
        BleScanResultData nameless = new BleScanResultData();
        nameless.setData(device("00:11:22:33:44:66", null), -59, -70, RECORD);
        // A null device name is stored as "--". Without the hBeacon name, the battery stays at 100
        // and the tx power at the caller's -59.
        assertEquals("--", nameless.name);
        assertEquals(100, nameless.battery);
        assertEquals(-59, nameless.txPower, 0);

        BleScanResultData shortRecord = new BleScanResultData();
        // Three bytes end well before byte 14, so the record is not read and the caller's -61
        // stays.
        shortRecord.setData(device("00:11:22:33:44:77", "hBeacon"), -61, -70, new byte[] {2, 1, 6});
        assertEquals(100, shortRecord.battery);
        assertEquals(-61, shortRecord.txPower, 0);
    }
}
