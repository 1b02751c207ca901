package com.evrilio.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class ATTagManagerTest {

    static BleScanResultData scan(String address, float rssi) {
        BleScanResultData data = new BleScanResultData();
        data.bdAddress = address;
        data.rssi = rssi;
        data.txPower = -59;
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
        assertEquals("B", live.get(0).bdAddress);
        assertEquals(-50, live.get(0).rssi, 0);
        BleScanResultData a = live.get(1);
        assertEquals("A", a.bdAddress);
        assertTrue(a.rssi > -80 && a.rssi < -60);
        assertEquals(-59 - a.rssi, a.pathLoss, 0.001);
    }
}
