/*
 * Stands in for the device under Robolectric. before saves EventRules' public static fields, turns
 * BLE on and creates the service. Tests then get Hanabee through hanabee, wait on awaitScan, and
 * inject records built by iBeacon or hanabee through advertise. A scan counts as on exactly while
 * the adapter shadow holds an LE scan callback. runFor lets real time pass for the library's timer
 * threads, while idleFor moves only the looper clock for delayed posts. after undoes what a test
 * set on the shared Hanabee.
 */
package com.evrilio.beacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.evrilio.beacon.bluetooth.BLEScanService;
import com.evrilio.beacon.bluetooth.Hanabee;
import com.evrilio.beacon.proximity.EventRules;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part under Robolectric: BLE on, BLEScanService created and its binder handed to the
 * app's bindService, and the radio, which hands advertisements to the LE scan callback that the
 * service registered. As a test rule it also stops Hanabee and restores the event rules and the
 * scan interval and regions afterwards, since they outlive a test.
 */
public class BleHost extends ExternalResource {
    /** The iBeacon UUID e2c56db5-dffb-48d2-b060-d0f5a71096e0 and a Hanabee UUID08, as the records carry them. */
    public static final byte[] UUID = {(byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48,
            (byte) 0xD2, (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0};
    public static final byte[] UUID08 = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};

    public Application app;
    public BluetoothAdapter adapter;
    public ServiceController<BLEScanService> service;
    /**
     * Holds the values of EventRules' public static fields as they were before the test, keyed by
     * field, so after can put them back whatever the test changed.
     */
    private final Map<Field, Object> rules = new HashMap<>();

    @Override
    protected void before() throws Exception {
        // getFields returns public fields only, and get(null) reads them as statics.
        for (Field rule : EventRules.class.getFields()) {
            rules.put(rule, rule.get(null));
        }
        app = RuntimeEnvironment.getApplication();
        // Without this feature flag the shadow package manager reports no BLE, which is what
        // isPossibleBLE checks in HanabeeTest.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        createService();
    }

    /** Creates BLEScanService and hands the binder from its onBind to the app's bindService. */
    public IBinder createService() {
        service = Robolectric.buildService(BLEScanService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, BLEScanService.class));
        // Binding to this component now returns this binder, so Hanabee's bindService reaches the
        // service built here. A second call rebinds the component to the newer service and
        // replaces the service field.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEScanService.class), binder);
        return binder;
    }

    @Override
    protected void after() {
        Hanabee hanabee = hanabee();
        hanabee.stopHanabee();
        // Resets the interval to 1000 ms because setScanInterval changes the Hanabee that the next
        // getInstance returns; HanabeeTest sets 3500.
        hanabee.setScanInterval(1000);
        hanabee.setProximityList(null);
        rules.forEach((rule, value) -> {
            try {
                // A field that can't be restored fails the test as an assertion error, not
                // silently.
                rule.set(null, value);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** An app's getInstance; then its main thread returns to the looper, where the service connects. */
    public Hanabee hanabee() {
        Hanabee hanabee = Hanabee.getInstance(app);
        // Without this idle the service connection stays queued and Hanabee has no service yet.
        idle();
        return hanabee;
    }

    /** Runs the main looper until the service's scan is on or off, as the timer thread sets it. */
    public void awaitScan(boolean on) throws InterruptedException {
        // Runs up to 200 rounds of at least 10 ms each, about two seconds at most. It returns
        // without failing if the state never comes, so the caller's assertion decides the result.
        for (int i = 0; i < 200 && scanning() != on; i++) {
            runFor(10);
        }
    }

    public boolean scanning() {
        // The scan counts as on while any LE scan callback is registered with the adapter shadow.
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** Runs the main looper for the given real time, so that the timers' ticks come through. */
    public static void runFor(long millis) throws InterruptedException {
        // Idles every 5 ms rather than sleeping once, so posts from other threads run promptly.
        // The final idle runs whatever arrived during the last sleep.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, for the service's delayed stops and restarts. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void advertise(String address, String name, int rssi, byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Iterates over a copy because a callback may stop the scan and unregister itself while
        // the list is being walked.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
        // Idling afterwards delivers anything the callbacks posted to the main looper before
        // advertise returns.
        idle();
    }

    /** Flags, then the iBeacon structure; with the marker, a name structure that puts it at bytes 32 to 38. */
    public static byte[] iBeacon(byte[] uuid, int major, int minor, int power, boolean marker) {
        // The record is 30 bytes: 9 of flags and header, the 16-byte UUID, then major, minor and
        // power. The marker adds 2 header bytes and the 7 bytes of "HanaBee", for 39.
        ByteBuffer record = ByteBuffer.allocate(marker ? 39 : 30);
        record.put(new byte[] {2, 1, 6, 0x1A, -1, 0x4C, 0, 2, 0x15}).put(uuid);
        // Major and minor are written big-endian, ByteBuffer's default, and cut to 16 bits. So
        // 65535 is written as two 0xFF bytes, and reading it back as 65535 needs an unsigned read.
        record.putShort((short) major).putShort((short) minor).put((byte) power);
        if (marker) {
            record.put(new byte[] {8, 9}).put("HanaBee".getBytes());
        }
        return record.array();
    }

    /** Flags, then a manufacturer structure whose app type, byte 7, is 0xF0 or 0xF1. */
    public static byte[] hanabee(int appType, int battery, byte[] uuid08, int major, int minor, int power) {
        // The record is 24 bytes: 11 of flags and header, with the app type at byte 7 and the
        // battery at byte 8, then the 8-byte UUID08, then major, minor and power as in iBeacon.
        ByteBuffer record = ByteBuffer.allocate(24);
        record.put(new byte[] {2, 1, 6, 0x14, -1, 0x59, 0, (byte) appType, (byte) battery, 0, 0}).put(uuid08);
        record.putShort((short) major).putShort((short) minor).put((byte) power);
        return record.array();
    }
}
