/*
 * Holds one beacon reading: when it was heard, from which address, and its RSSI.
 */
package com.evrilio.beacon.proximity;

public class ProximityScanResult {
    public long time;
    public String macAddress;
    public int rssi;

    public ProximityScanResult(long time, String macaddress, int rssi) {
        this.time = time;
        this.macAddress = macaddress;
        this.rssi = rssi;
    }
}
