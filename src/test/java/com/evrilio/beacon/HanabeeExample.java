/*
 * Runs the whole library once as an app would. It builds regions, starts Hanabee with a printing
 * callback, and lets the fake radio send an iBeacon and a Hanabee beacon twice. It then stops
 * Hanabee and shows that a later advertisement is ignored. Nothing is asserted: the printed lines
 * are the example's output. The BleHost rule has already created and bound the service before run,
 * which getInstance needs in order to connect.
 */
package com.evrilio.beacon;

import com.evrilio.beacon.bluetooth.Hanabee;
import com.evrilio.beacon.bluetooth.result.HanabeeResultCallback;
import com.evrilio.beacon.model.BeaconHanabee;
import com.evrilio.beacon.model.BeaconiBeacon;
import com.evrilio.beacon.proximity.ProximityList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's short example, run by mvn -B test -Dtest=HanabeeExample. Robolectric is the
 * Android host, and BleHost does the host's part: BLE on, BLEScanService bound, and the radio.
 * The rest is what an app does; its callback prints each call that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class HanabeeExample {
    private static final String IBEACON_MAC = "00:11:22:33:44:55";
    private static final String HANABEE_MAC = "00:11:22:33:44:66";

    @Rule
    public BleHost host = new BleHost();

    private final HanabeeResultCallback callback = new HanabeeResultCallback() {
        @Override
        public void onHanabee(BeaconHanabee beacon, int rssi) {
            System.out.println("onHanabee " + beacon.getMacAddress() + " uuid08=" + beacon.getUUID08() + " major="
                    + beacon.getMajor() + " minor=" + beacon.getMinor() + " battery=" + beacon.getBattery()
                    + " power=" + beacon.getMeasuredPower() + " mode=" + beacon.getBeaconMode() + " rssi=" + rssi);
        }

        @Override
        public void oniBeacon(BeaconiBeacon beacon, int rssi) {
            System.out.println("oniBeacon " + beacon.getMacAddress() + " uuid=" + beacon.getUUID16() + " major="
                    + beacon.getMajor() + " minor=" + beacon.getMinor() + " power=" + beacon.getMeasuredPower()
                    + " mode=" + beacon.getBeaconMode() + " rssi=" + rssi + " seen=" + beacon.getOc_dt());
        }

        @Override
        public void onProximity(String uuid, int major, int minor, float radius, Hanabee.ProximityEvent event,
                Hanabee.ProximityState state, float range, double rssi, String macAddress) {
            System.out.println("onProximity " + uuid + "/" + major + "/" + minor + " " + event + " " + state
                    + " range=" + range + " rssi=" + rssi + " from " + macAddress);
        }

        @Override
        public void onProximity(String macAddress, float radius, Hanabee.ProximityEvent event,
                Hanabee.ProximityState state, float range, double rssi) {
            System.out.println("onProximity " + macAddress + " " + event + " " + state + " range=" + range
                    + " rssi=" + rssi);
        }

        @Override
        public void onError(Hanabee.ErrorCode errorCode, String errorMessage) {
            System.out.println("onError " + errorCode + " " + errorMessage);
        }
    };

    @Test
    public void run() throws Exception {
        // The app's part.
        Hanabee hanabee = Hanabee.getInstance(host.app);
        ProximityList regions = new ProximityList();
        // This region is keyed by the Hanabee beacon's MAC address, the same HANABEE_MAC
        // advertised below.
        regions.addProximityRegion(HANABEE_MAC, 3, 1);
        // This region is keyed by the UUID that BleHost.UUID encodes, which the iBeacon below
        // carries.
        regions.addProximityRegion("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 500, 0, 3f, 1f);
        // Regions are set before startHanabee; BleHost clears them afterwards with
        // setProximityList(null).
        hanabee.setProximityList(regions);
        hanabee.startHanabee(callback);
        // Until the service registers its scan callback, advertise would find no callback and the
        // records would be lost.
        host.awaitScan(true);

        // The radio: both beacons, twice, with the refresh timer ticking in between.
        for (int i = 0; i < 2; i++) {
            host.advertise(IBEACON_MAC, "lobby", -60, BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false));
            // App type 0xF1 reads as the Connectable mode, as BeaconReportTest checks for the same
            // builder, and 87 becomes the battery.
            host.advertise(HANABEE_MAC, "door", -58, BleHost.hanabee(0xF1, 87, BleHost.UUID08, 3, 4, -61));
            // Real time passes so the library's timer threads tick between the two rounds.
            BleHost.runFor(1100);
        }

        // After stopHanabee the callback receives nothing, which the last advertisement shows by
        // printing nothing.
        hanabee.stopHanabee();
        System.out.println("stopHanabee: nothing more comes back");
        // Waits for the service to drop its scan callback; until then advertise could still
        // deliver.
        host.awaitScan(false);
        host.advertise(IBEACON_MAC, "lobby", -60, BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false));
        BleHost.runFor(1100);
        hanabee.releaseInstance();
    }
}
