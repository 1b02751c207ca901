/*
 * Carries the chosen reading's address and RSSI, plus a range computed from the Kalman-filtered
 * RSSI rather than that raw value.
 */
package com.evrilio.beacon.proximity;

public class ProximitySortedTopResult {
    public String macAddress;
    public int rssi;
    public float range;

    public ProximitySortedTopResult(String macaddress, int rssi, float range) {
        this.macAddress = macaddress;
        this.rssi = rssi;
        this.range = range;
    }
}
