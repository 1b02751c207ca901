/*
 * Holds the public fields of one detected beacon and carries them between components as a
 * Parcelable. writeToParcel and the private Parcel constructor list the same fields in the same
 * order, because the reader relies only on position. scanRecord, filteredRSSI and kalmanFilter are
 * left out of the Parcel. getUUID returns UUID16 when it is non-empty and UUID08 otherwise.
 */
package com.evrilio.beacon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrilio.beacon.util.KalmanFilter;

public class BeaconInfo implements Parcelable
{
    /**
     * Not written to the Parcel, so a copy rebuilt from one has a null scan record.
     */
    public byte[] scanRecord;
    public String UUID16 = "";
    public String UUID08 = "";
    public int major = 0;
    public int minor = 0;
    public int measuredPower = 0;
    public String macAddress = "";
    public String deviceName = "";
    public int rssi = 0;
    /**
     * Not parcelled either, so a rebuilt copy has 0 here.
     */
    public int filteredRSSI = 0;
    public double range = 0;
    public int txPower = 0;
    public String oc_dt = "";
    public BeaconMode beaconMode = BeaconInfo.BeaconMode.Connectable;
    /**
     * posX and posY stay -1 unless the three-argument constructor or the setters assign them.
     */
    public int posX = -1;
    public int posY = -1;
    public int couponNumber = 0;

    /**
     * Each instance, including one rebuilt from a Parcel, starts with its own filter at 0, because
     * filter state is never parcelled.
     */
    public KalmanFilter kalmanFilter = new KalmanFilter(0);

    public BeaconInfo()
    {
    }

    public BeaconInfo(int posX, int posY, String address)
    {
        this.posX = posX;
        this.posY = posY;
        this.macAddress = address;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must match the Parcel constructor field for field, so a new field has to
        // go in the same position in both.
        dest.writeString(this.UUID16);
        dest.writeString(this.UUID08);
        dest.writeInt(this.major);
        dest.writeInt(this.minor);
        dest.writeInt(this.measuredPower);
        dest.writeString(this.macAddress);
        dest.writeString(this.deviceName);
        dest.writeInt(this.rssi);
        dest.writeDouble(this.range);
        dest.writeInt(this.txPower);
        dest.writeString(this.oc_dt);
        // The mode is written by name and read back with valueOf, which throws
        // IllegalArgumentException if the name matches no BeaconMode constant.
        dest.writeString(this.beaconMode.name());
        dest.writeInt(this.posX);
        dest.writeInt(this.posY);
        dest.writeInt(this.couponNumber);
    }

    /**
     * The framework uses this to rebuild a BeaconInfo, or an array of them, from a Parcel. A
     * subclass such as BeaconHanabee comes back as a plain BeaconInfo without its battery, because
     * only these fields are written.
     */
    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>()
    {
        public BeaconInfo createFromParcel(Parcel source)
        {
            return new BeaconInfo(source);
        }

        public BeaconInfo[] newArray(int size)
        {
            return new BeaconInfo[size];
        }
    };

    /**
     * Field initializers run before these reads, so fields that are not parcelled keep their
     * declared defaults.
     */
    private BeaconInfo(Parcel in)
    {
        this.UUID16 = in.readString();
        this.UUID08 = in.readString();
        this.major = in.readInt();
        this.minor = in.readInt();
        this.measuredPower = in.readInt();
        this.macAddress = in.readString();
        this.deviceName = in.readString();
        this.rssi = in.readInt();
        this.range = in.readDouble();
        this.txPower = in.readInt();
        this.oc_dt = in.readString();
        this.beaconMode = BeaconMode.valueOf(in.readString());
        this.posX = in.readInt();
        this.posY = in.readInt();
        this.couponNumber = in.readInt();
    }

    public String getUUID()
    {
        if (UUID16.length() > 0)
            return UUID16;
        return UUID08;
    }

    public String getUUID16()
    {
        return UUID16;
    }

    public void setUUID16(String uUID16)
    {
        UUID16 = uUID16;
    }

    public String getUUID08()
    {
        return UUID08;
    }

    public void setUUID08(String uUID08)
    {
        UUID08 = uUID08;
    }

    public int getMajor()
    {
        return major;
    }

    public void setMajor(int major)
    {
        this.major = major;
    }

    public int getMinor()
    {
        return minor;
    }

    public void setMinor(int minor)
    {
        this.minor = minor;
    }

    public int getMeasuredPower()
    {
        return measuredPower;
    }

    public void setMeasuredPower(int measuredPower)
    {
        this.measuredPower = measuredPower;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public int getRssi()
    {
        return rssi;
    }

    public void setRssi(int rssi)
    {
        this.rssi = rssi;
    }

    public double getRange()
    {
        return range;
    }

    public void setRange(double range)
    {
        this.range = range;
    }

    public int getTxPower()
    {
        return txPower;
    }

    public void setTxPower(int txPower)
    {
        this.txPower = txPower;
    }

    public String getOc_dt()
    {
        return oc_dt;
    }

    public void setOc_dt(String oc_dt)
    {
        this.oc_dt = oc_dt;
    }

    public BeaconMode getBeaconMode()
    {
        return beaconMode;
    }

    public void setBeaconMode(BeaconMode beaconMode)
    {
        this.beaconMode = beaconMode;
    }

    public int getPosX()
    {
        return posX;
    }

    public void setPosX(int posX)
    {
        this.posX = posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public void setPosY(int posY)
    {
        this.posY = posY;
    }

    public int getCouponNumber()
    {
        return couponNumber;
    }

    public void setCouponNumber(int couponNumber)
    {
        this.couponNumber = couponNumber;
    }


    /**
     * BeaconHanabee.setMode sets only Connectable or NonConnectable; a new BeaconInfo starts as
     * Connectable.
     */
    public enum BeaconMode
    {
        /**
         * 접속 가능 모드
         */
        Connectable,
        /**
         * 접속 불가능 모드
         */
        NonConnectable,
        /**
         * iBeacon 모드
         */
        iBeacon,
        /**
         * iBecaon Connectable
         */
        iBeaconConnectable,
        Unknown,
    }
}
