/*
 * Holds a snapshot of one scanned BLE device and passes it between Android components as a
 * Parcelable. setData fills the fields from a BluetoothDevice, a caller-supplied TX power and
 * RSSI, and the raw advertisement, which it keeps as an uppercase hex string. For a device named
 * exactly "hBeacon" with a long enough record, battery and TX power come from fixed record offsets
 * instead of defaults. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order, including the offset fields and the statistics fields that setData
 * never sets.
 */
package com.evrilio.beacon.model;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class BleScanResultData implements Parcelable {
    /**
     * The record offsets are per-instance and go through the parcel, so an unparcelled copy uses
     * the sender's values. Only the battery and TX power offsets are read in this class.
     */
    private int INDEX_ADV_TX_POWER_LEVEL = 14;
    private int INDEX_ADV_BATTERY_MEASURE = 9;
    private int INDEX_ADV_INTERVAL_TIME = 10;
    private int INDEX_ADV_TYPE = 25;

    public BleScanResultData() {
        super();
    }

    public String bdAddress = "";
    public long currentMiliSecond = 0;
    public String name = "";
    public int type = 0;
    public String uuid = "";
    public float txPower = 0;
    public float rssi = 0;
    public float pathLoss = 0;
    public int color;
    public int count;
    public int battery;
    public double distance = 0;

    public void setData(BluetoothDevice device, float txPower, int rssi, byte[] scanRecord) {
        if (scanRecord != null) {
            // Gives two uppercase hex digits per byte, so {0x02, 0x1A} gives "021A"; a null record
            // leaves the earlier value, which starts as null.
            this.scanRecord = ByteArrayToHexString(scanRecord);
        }

        pathLoss = -100;

        // device must not be null; the address and type are read straight from it.
        bdAddress = device.getAddress();
        currentMiliSecond = System.currentTimeMillis();
        type = device.getType();
        if(device.getName() == null) {
            this.name = "--";
        } else {
            this.name = device.getName();
        }


        // The range checks keep a short record from throwing; a short record, or any other name,
        // falls back to the defaults below.
        if(name.equals("hBeacon") && scanRecord != null
                && isIndexInRange(scanRecord, INDEX_ADV_BATTERY_MEASURE)
                && isIndexInRange(scanRecord, INDEX_ADV_TX_POWER_LEVEL)) {
            // This is the raw signed byte: 0x64 gives 100, but any byte above 0x7F becomes
            // negative.
            battery = scanRecord[INDEX_ADV_BATTERY_MEASURE];
            this.txPower = scanRecord[INDEX_ADV_TX_POWER_LEVEL];
        } else {
            battery = 100;
            this.txPower = txPower;
        }

        uuid = "12345678";
        if (this.uuid == null || this.uuid.equals("")) {
            this.uuid = "--";
        }

        this.rssi = rssi;
        this.color = Color.WHITE;
        // Every call resets count, colour, distance and the alive flag, so a reused object starts
        // as a fresh sighting.
        this.count = 1;
        distance = 0;
        isAlive = true;
    }

    private static boolean isIndexInRange(byte[] data, int index) {
        return index >= 0 && index < data.length;
    }

    /**
     * setData calls this only after its null check, since tx_data.length would throw on null.
     */
    public String ByteArrayToHexString(byte[] tx_data) {
        int index = 0;
        String temp_string = "";

        int length = tx_data.length;
        for (index = 0; index < length; index++) {
            temp_string += String.format("%02X", tx_data[index]);
        }
        return temp_string;
    }


    public String scanRecord = null;
    public boolean isAlive = false;
    public double rssiAvg = 0;
    public double rssiVar = 0;
    public double distAvg = 0;
    public double distVar = 0;

    public static final Parcelable.Creator<BleScanResultData> CREATOR = new Parcelable.Creator() {
        @Override
        public BleScanResultData createFromParcel(Parcel source) {
            //순서는 writeToParcel메소드에서 작성한 순서대로 처리한다.
            return new BleScanResultData(source);
        }

        @Override
        public BleScanResultData[] newArray(int size) {
            return new BleScanResultData[size];
        }
    };

    /**
     * Reads fields in exactly the writeToParcel order; changing a field on one side only would
     * shift every later value.
     */
    private BleScanResultData(Parcel parcel) {
        INDEX_ADV_TX_POWER_LEVEL = parcel.readInt();
        INDEX_ADV_BATTERY_MEASURE = parcel.readInt();
        INDEX_ADV_INTERVAL_TIME = parcel.readInt();
        INDEX_ADV_TYPE = parcel.readInt();
        bdAddress = parcel.readString();
        currentMiliSecond = parcel.readLong();
        name = parcel.readString();
        type = parcel.readInt();
        uuid = parcel.readString();
        txPower = parcel.readFloat();
        rssi = parcel.readFloat();
        pathLoss = parcel.readFloat();
        color = parcel.readInt();
        count = parcel.readInt();
        battery = parcel.readInt();
        distance = parcel.readDouble();
        scanRecord = parcel.readString();
        isAlive = parcel.readByte() != 0;
        rssiAvg = parcel.readDouble();
        rssiVar = parcel.readDouble();
        distAvg = parcel.readDouble();
        distVar = parcel.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(INDEX_ADV_TX_POWER_LEVEL);
        dest.writeInt(INDEX_ADV_BATTERY_MEASURE);
        dest.writeInt(INDEX_ADV_INTERVAL_TIME);
        dest.writeInt(INDEX_ADV_TYPE);
        dest.writeString(bdAddress);
        dest.writeLong(currentMiliSecond);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(uuid);
        dest.writeFloat(txPower);
        dest.writeFloat(rssi);
        dest.writeFloat(pathLoss);
        dest.writeInt(color);
        dest.writeInt(count);
        dest.writeInt(battery);
        dest.writeDouble(distance);
        dest.writeString(scanRecord);
        dest.writeByte((byte) (isAlive ? 1 : 0));
        dest.writeDouble(rssiAvg);
        dest.writeDouble(rssiVar);
        dest.writeDouble(distAvg);
        dest.writeDouble(distVar);
    }
}
