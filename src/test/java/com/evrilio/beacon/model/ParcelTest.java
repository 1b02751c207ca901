/*
 * Round-trips BeaconInfo, BleScanResultData and BtAddressMap through an Android Parcel and checks
 * that every field set comes back. This holds only while each class's writeToParcel and CREATOR
 * use the same field order.
 */
package com.evrilio.beacon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Generic over the creator's type, so each CREATOR yields its own class without a cast.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        // The result already holds its own fields, so the parcel can be recycled before returning.
        parcel.recycle();
        return result;
    }

    @Test
    public void fieldsComeBackThroughAParcel() {
        // The constructor arguments come back as posX, posY and macAddress, as asserted below.
        BeaconInfo info = new BeaconInfo(3, 4, "00:11:22:33:44:55");
        info.UUID16 = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";
        info.major = 500;
        info.minor = 7;
        info.measuredPower = -59;
        info.rssi = -70;
        // Fractional values such as 1.5 and -65.5 check that floating fields are not narrowed on
        // the way through.
        info.range = 1.5;
        info.oc_dt = "20261215120000";
        // An enum field is included, so its encoding in the parcel is exercised too.
        info.beaconMode = BeaconInfo.BeaconMode.iBeaconConnectable;
        BeaconInfo infoBack = roundTrip(info, BeaconInfo.CREATOR);
        assertEquals(info.UUID16, infoBack.UUID16);
        assertEquals(500, infoBack.major);
        assertEquals(7, infoBack.minor);
        assertEquals(-59, infoBack.measuredPower);
        assertEquals("00:11:22:33:44:55", infoBack.macAddress);
        assertEquals(-70, infoBack.rssi);
        assertEquals(1.5, infoBack.range, 0);
        assertEquals("20261215120000", infoBack.oc_dt);
        assertEquals(BeaconInfo.BeaconMode.iBeaconConnectable, infoBack.beaconMode);
        assertEquals(3, infoBack.posX);
        assertEquals(4, infoBack.posY);

        BleScanResultData data = new BleScanResultData();
        data.bdAddress = "00:11:22:33:44:55";
        data.rssi = -65.5f;
        data.pathLoss = 6.5f;
        data.scanRecord = "0201";
        data.isAlive = true;
        data.rssiVar = 16;
        BleScanResultData dataBack = roundTrip(data, BleScanResultData.CREATOR);
        assertEquals("00:11:22:33:44:55", dataBack.bdAddress);
        assertEquals(-65.5f, dataBack.rssi, 0);
        assertEquals(6.5f, dataBack.pathLoss, 0);
        assertEquals("0201", dataBack.scanRecord);
        assertTrue(dataBack.isAlive);
        assertEquals(16, dataBack.rssiVar, 0);

        // The constructor values come back as myBlocx, myBlocy and myAddress. couponNumber is set
        // afterwards to check that it is written too.
        BtAddressMap map = new BtAddressMap(8, 0, "90:59:AF:2A:AD:4C");
        map.couponNumber = 12;
        BtAddressMap mapBack = roundTrip(map, BtAddressMap.CREATOR);
        assertEquals(8, mapBack.myBlocx);
        assertEquals(0, mapBack.myBlocy);
        assertEquals("90:59:AF:2A:AD:4C", mapBack.myAddress);
        assertEquals(12, mapBack.couponNumber);
    }
}
