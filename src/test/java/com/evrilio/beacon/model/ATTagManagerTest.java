/*
 * Checks ATTagManager's bookkeeping of scan results. addContainer smooths each address's RSSI.
 * removeContainerGC returns the live entries sorted by path loss, drops stale entries and keeps at
 * most thirty.
 */
package com.evrilio.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class ATTagManagerTest {

    static BleScanResultData scan(String address, float rssi) {
        BleScanResultData data = new BleScanResultData();
        data.bdAddress = address;
        data.rssi = rssi;
        data.txPower = -59;
        // Path loss is tx power minus RSSI, so an RSSI of -50 gives -9 and -70 gives 11.
        data.pathLoss = -59 - rssi;
        data.currentMiliSecond = System.currentTimeMillis();
        data.isAlive = true;
        return data;
    }

    @Test
    public void eachAddressIsKalmanFiltered() {
        ATTagManager manager = new ATTagManager();
        manager.addContainer(scan("A", -70), true);
        manager.addContainer(scan("B", -50), true);
        // The filter's first reading sets its estimate, rather than creeping up from 0.
        manager.addContainer(scan("A", -60), true);
        manager.addContainer(scan("A", -80), true);
        ArrayList<BleScanResultData> live = manager.removeContainerGC();
        assertEquals(2, live.size());
        // B's path loss of -9 sorts before A's of about 11.5.
        assertEquals("B", live.get(0).bdAddress);
        assertEquals(-50, live.get(0).rssi, 0);
        BleScanResultData a = live.get(1);
        assertEquals("A", a.bdAddress);
        assertTrue(a.rssi > -80 && a.rssi < -60);
        // pathLoss must follow the filtered rssi; the last raw reading would have given 21.
        assertEquals(-59 - a.rssi, a.pathLoss, 0.001);
    }

    @Test
    public void aStaleEntrysSlotIsReusedAndLiveOnesAreSortedUpToThirty() throws Exception {
        ATTagManager manager = new ATTagManager();
        manager.addContainer(scan("A", -60), true);
        // After more than a second, A is stale and nothing is returned.
        Thread.sleep(1100);
        assertTrue(manager.removeContainerGC().isEmpty());
        manager.addContainer(scan("B", -70), true);
        for (int i = 0; i < 30; i++) {
            manager.addContainer(scan("C" + i, -50 - i), true);
        }
        ArrayList<BleScanResultData> live = manager.removeContainerGC();
        // There are 31 live entries, B and C0 to C29, cut to 30. C29 has the largest path loss,
        // 20, and is the one dropped.
        assertEquals(30, live.size());
        ArrayList<String> addresses = new ArrayList<>();
        for (int i = 0; i < live.size(); i++) {
            addresses.add(live.get(i).bdAddress);
            assertTrue(i == 0 || live.get(i - 1).pathLoss <= live.get(i).pathLoss);
        }
        assertEquals(1, Collections.frequency(addresses, "B"));
        assertFalse(addresses.contains("A"));
        assertFalse(addresses.contains("C29"));
        // C0, at -50, has the lowest path loss, -9.
        assertEquals("C0", addresses.get(0));
    }
}
