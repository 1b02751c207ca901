/*
 * Drives BLEScanService through its Messenger protocol the way Hanabee does: MSG_START_SCAN with a
 * replyTo, then MSG_STOP_SCAN or MSG_UNBIND. Each advertisement heard while scanning must come
 * back as MSG_SCAN_RESULT, with the device, RSSI and raw record in the data bundle. A last case
 * checks that the scan also ends when the client unbinds without sending any message.
 */
package com.evrilio.beacon.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.evrilio.beacon.BleHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEScanServiceTest {
    @Rule
    public BleHost host = new BleHost();

    @Test
    public void aClientGetsEachAdvertisementUntilItStopsOrUnbinds() throws Exception {
        // createService builds a fresh service, so this messenger and host.service address the
        // same instance used at the end.
        Messenger service = new Messenger(host.createService());
        List<Message> replies = new ArrayList<>();
        // Message.obtain(msg) copies each reply, because the looper recycles the original after
        // the handler returns.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));
        byte[] record = BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false);
        for (int stop : new int[] {BLEScanService.MSG_STOP_SCAN, BLEScanService.MSG_UNBIND}) {
            // A second start while scanning must leave the stop able to end the scan.
            for (int what : new int[] {BLEScanService.MSG_START_SCAN, BLEScanService.MSG_START_SCAN, stop}) {
                Message msg = Message.obtain(null, what);
                msg.replyTo = client;
                service.send(msg);
                // The scan must be on after each start and off after the stop, so every
                // advertisement meets a settled state.
                host.awaitScan(what == BLEScanService.MSG_START_SCAN);
                // Each message is followed by an advertisement: the two sent while scanning must
                // produce replies, and the one after the stop must not.
                host.advertise("00:11:22:33:44:55", "lobby", -65, record);
            }
        }
        // Two starts before MSG_STOP_SCAN and two before MSG_UNBIND, each followed by one
        // advertisement, give 2 + 2 = 4 replies. Any reply after a stop would make it 5 or 6.
        assertEquals(4, replies.size());
        for (Message reply : replies) {
            assertEquals(BLEScanService.MSG_SCAN_RESULT, reply.what);
            Bundle data = reply.getData();
            assertEquals("00:11:22:33:44:55", ((BluetoothDevice) data.getParcelable(Hanabee.SCAN_RESULT_DEVICE)).getAddress());
            assertEquals(-65, data.getInt(Hanabee.SCAN_RESULT_RSSI));
            assertArrayEquals(record, data.getByteArray(Hanabee.SCAN_RESULT_SCANRECORD));
        }
        // A client that unbinds without MSG_UNBIND: the service stops itself, and its scan ends.
        Message start = Message.obtain(null, BLEScanService.MSG_START_SCAN);
        start.replyTo = client;
        service.send(start);
        host.awaitScan(true);
        // Through the controller this runs onUnbind and then onDestroy; no message tells the
        // service to stop.
        host.service.unbind().destroy();
        BleHost.runFor(1100);
        assertFalse(host.scanning());
    }
}
