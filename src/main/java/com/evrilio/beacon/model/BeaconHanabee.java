/*
 * Builds a Hanabee beacon from an advertisement payload: battery from byte 0, an eight-byte
 * identifier from bytes 3 to 10, major and minor from bytes 11 to 14, and measured power from byte
 * 15.
 */
package com.evrilio.beacon.model;

public class BeaconHanabee extends BeaconInfo
{
    private int battery = 0;

    /**
     * BeaconHanabee 생성자
     */
    public BeaconHanabee(String macAddress, byte[] UUID08Major)
    {
        this.macAddress = macAddress;

        if (UUID08Major != null)
        {
            battery = UUID08Major[0];

            // %02x prints a byte's unsigned value, so 0xAB shows as ab and the result reads as 8
            // hex digits, a dash, then 8 hex digits.
            this.UUID08 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x",
                    UUID08Major[3],
                    UUID08Major[4],
                    UUID08Major[5],
                    UUID08Major[6],
                    UUID08Major[7],
                    UUID08Major[8],
                    UUID08Major[9],
                    UUID08Major[10]
            );
            // Big-endian and unsigned: bytes 0x01 and 0x02 give 258, and the masks stop bytes
            // above 0x7f from sign-extending.
            this.major = ((UUID08Major[11] << 8) & 0x0000FF00) | (UUID08Major[12] & 0x000000FF);
            this.minor = ((UUID08Major[13] << 8) & 0x0000FF00) | (UUID08Major[14] & 0x000000FF);
            // Kept as a signed byte, so 0xC5 is stored as -59.
            this.measuredPower = UUID08Major[15];
        }
    }

    /**
     * Parses the payload the same way and also keeps the full scan record.
     */
    public BeaconHanabee(final String macAddress, final byte[] UUID08Major, byte[] scanRecord)
    {
        this.scanRecord = scanRecord;
        this.macAddress = macAddress;

        if (UUID08Major != null)
        {
            battery = UUID08Major[0];

            this.UUID08 = String.format("%02x%02x%02x%02x-%02x%02x%02x%02x",
                    UUID08Major[3],
                    UUID08Major[4],
                    UUID08Major[5],
                    UUID08Major[6],
                    UUID08Major[7],
                    UUID08Major[8],
                    UUID08Major[9],
                    UUID08Major[10]
            );
            this.major = ((UUID08Major[11] << 8) & 0x0000FF00) | (UUID08Major[12] & 0x000000FF);
            this.minor = ((UUID08Major[13] << 8) & 0x0000FF00) | (UUID08Major[14] & 0x000000FF);
            this.measuredPower = UUID08Major[15];
        }
    }

    @Override
    public String getUUID08()
    {
        return UUID08;
    }

    public void setUUID8(String uUID08)
    {
        UUID08 = uUID08;
    }

    public int getBattery()
    {
        return battery;
    }

    public void setBattery(int battery)
    {
        this.battery = battery;
    }

    public void setMode(byte beaconAppType)
    {
        // Masking with 0xff lets the signed byte compare with 0xf0 and 0xf1; any other value
        // leaves beaconMode unchanged.
        if ((beaconAppType & 0xff) == 0xf0)
        {
            beaconMode = BeaconInfo.BeaconMode.NonConnectable;
        } else if ((beaconAppType & 0xff) == 0xf1)
        {
            beaconMode = BeaconInfo.BeaconMode.Connectable;
        }
    }
}
