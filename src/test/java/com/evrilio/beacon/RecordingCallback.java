/*
 * Collects everything Hanabee reports so a test can assert on it afterwards. Beacons are kept as
 * the objects passed in, and errors as "CODE message". Both proximity forms are kept as strings,
 * and each call's float goes into ranges at the same index. The lists are plain ArrayLists, so
 * tests read them only after BleHost has idled the looper.
 */
package com.evrilio.beacon;

import com.evrilio.beacon.bluetooth.Hanabee;
import com.evrilio.beacon.bluetooth.result.HanabeeResultCallback;
import com.evrilio.beacon.model.BeaconHanabee;
import com.evrilio.beacon.model.BeaconiBeacon;

import java.util.ArrayList;
import java.util.List;

/** Keeps each call that Hanabee makes; proximity calls as "region EVENT STATE", and their ranges. */
public class RecordingCallback implements HanabeeResultCallback {
    public final List<BeaconiBeacon> iBeacons = new ArrayList<>();
    public final List<BeaconHanabee> hanabees = new ArrayList<>();
    public final List<String> proximity = new ArrayList<>();
    public final List<Float> ranges = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();

    @Override
    public void onHanabee(BeaconHanabee beaconHanabee, int rssi) {
        hanabees.add(beaconHanabee);
    }

    @Override
    public void oniBeacon(BeaconiBeacon beaconiBeacon, int rssi) {
        iBeacons.add(beaconiBeacon);
    }

    @Override
    public void onProximity(String macAddress, int major, int minor, float rssi, Hanabee.ProximityEvent proximityEvent,
            Hanabee.ProximityState proximityState, float range, double distance, String beaconUUID) {
        // The key is the first three arguments joined with slashes, as in "123456789abcdef0/3/0 ".
        // The float after minor and the last two arguments are not kept.
        proximity.add(macAddress + "/" + major + "/" + minor + " " + proximityEvent + " " + proximityState);
        ranges.add(range);
    }

    @Override
    public void onProximity(String macAddress, float avgRssi, Hanabee.ProximityEvent proximityEvent,
            Hanabee.ProximityState proximityState, float avgTxPower, double distance) {
        proximity.add(macAddress + " " + proximityEvent + " " + proximityState);
        // This form puts its fifth argument into ranges, so ranges[i] belongs to proximity[i] for
        // either form.
        ranges.add(avgTxPower);
    }

    @Override
    public void onError(Hanabee.ErrorCode errorCode, String errorMessage) {
        errors.add(errorCode + " " + errorMessage);
    }
}
