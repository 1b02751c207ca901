/*
 * Checks Hanabee's life cycle against the fake host: timer timing with a long scan interval,
 * stopping, restarting and releasing, a scan failure inside the service, and the capability
 * queries. Timing assertions mix two clocks. runFor lets real time pass for the timer threads,
 * while idleFor advances only the main looper's clock, which the service's delayed stops and
 * restarts follow.
 */
package com.evrilio.beacon.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrilio.beacon.BleHost;
import com.evrilio.beacon.RecordingCallback;
import com.evrilio.beacon.proximity.ProximityList;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class HanabeeTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * heard reuses this one record, so every report in these tests comes from MAC.
     */
    private static final byte[] RECORD = BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false);

    @Rule
    public BleHost host = new BleHost();
    private final RecordingCallback callback = new RecordingCallback();

    private void heard() {
        host.advertise(MAC, "lobby", -50, RECORD);
    }

    @Test
    public void bothTimersRunAtTheScanIntervalAndLongScansStopAfter3050Ms() throws Exception {
        // Events now expire after 100 ms, so by the tick at 3500 ms the APPEAR is long past
        // expiry.
        Hanabee.setEXPIRED_EVENT_TIME(100);
        ProximityList regions = new ProximityList();
        regions.addProximityRegion(MAC, 3, 1);
        Hanabee hanabee = host.hanabee();
        hanabee.setProximityList(regions);
        hanabee.setScanInterval(3500);
        // The wait below is computed from this real start time, so the total stays under 3000 ms.
        long start = System.currentTimeMillis();
        hanabee.startHanabee(callback);
        host.awaitScan(true);
        heard();
        BleHost.runFor(600);
        heard();
        // The stop falls due 3050 ms of looper time after the scan began. runFor did not move that
        // clock, so 3049 ms leaves the scan on and one more millisecond stops it.
        BleHost.idleFor(3049);
        assertTrue(host.scanning());
        BleHost.idleFor(1);
        assertFalse(host.scanning());
        // Neither timer ticks again before 3500 ms: no restart, and no expiry of the APPEAR.
        BleHost.runFor(3000 - (System.currentTimeMillis() - start));
        assertFalse(host.scanning());
        // The first sighting gives NO_EVENT UNKNOWN and the second gives APPEAR IN.
        assertEquals(Arrays.asList(MAC + " NO_EVENT UNKNOWN", MAC + " APPEAR IN"), callback.proximity);
        // Real time now passes 3500 ms: one timer restarts the scan and the other expires the
        // APPEAR.
        BleHost.runFor(2000);
        assertTrue(host.scanning());
        assertEquals(MAC + " EXPIRED UNKNOWN", callback.proximity.get(2));
    }

    @Test
    public void stopRestartAndRelease() throws Exception {
        Hanabee hanabee = host.hanabee();
        hanabee.startHanabee(callback);
        host.awaitScan(true);
        heard();
        hanabee.stopHanabee();
        // isRunning turns false at once, while the scan stops a little later, hence the wait.
        assertFalse(hanabee.isRunning());
        host.awaitScan(false);
        // This advertisement is heard while stopped, so the count stays at 1.
        heard();
        assertEquals(1, callback.iBeacons.size());
        hanabee.restartHanabee();
        assertTrue(hanabee.isRunning());
        host.awaitScan(true);
        heard();
        assertEquals(2, callback.iBeacons.size());
        hanabee.releaseInstance();
        host.awaitScan(false);
        // releaseInstance leaves its one service connection unbound. Unbinding the controller then
        // lets the service stop itself.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        host.service.unbind();
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void aScanFailureInTheServiceReachesOnErrorAndRestartsTheAdapter() throws Exception {
        // No adapter, for Hanabee nor the service, until after the start.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.createService();
        Hanabee hanabee = host.hanabee();
        hanabee.startHanabee(callback);
        // Support comes back before the timers run, so the recovery after the error finds an
        // adapter again.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BleHost.runFor(600);
        assertFalse(hanabee.isEnabledBluetooth());
        // The service's failed scan reaches onError as BLUETOOTH_FAIL, with the
        // NullPointerException in the message.
        assertTrue(callback.errors.get(0).startsWith("BLUETOOTH_FAIL java.lang.NullPointerException"));
        // The recovery turns the adapter off first, then back on after 1000 ms of looper time.
        assertFalse(host.adapter.isEnabled());
        BleHost.idleFor(1000);
        assertTrue(host.adapter.isEnabled());
    }

    @Test
    public void capabilityChecksFollowTheDevice() throws Exception {
        Hanabee hanabee = host.hanabee();
        assertTrue(hanabee.isPossibleBLE(host.app));
        assertTrue(hanabee.isEnabledBluetooth());
        assertFalse(hanabee.isRunning());
        String service = BLEScanService.class.getName();
        // This check reads the activity manager's list of running services, not the binding, so it
        // stays false until setServices.
        assertFalse(Hanabee.isServiceRunning(service));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(host.app, BLEScanService.class);
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertTrue(Hanabee.isServiceRunning(service));

        host.adapter.disable();
        // getInstance(app) reports the disabled adapter, while getInstance(app, true) leaves it
        // enabled.
        assertFalse(Hanabee.getInstance(host.app).isEnabledBluetooth());
        assertTrue(Hanabee.getInstance(host.app, true).isEnabledBluetooth());

        // Removing the LE feature makes isPossibleBLE false even with the adapter on.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertFalse(hanabee.isPossibleBLE(host.app));
    }
}
