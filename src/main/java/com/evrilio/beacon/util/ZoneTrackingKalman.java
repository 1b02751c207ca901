/*
 * Estimates a position by matching BLE scan results against a configured list of position nodes,
 * padding the matches with placeholder entries and handing both arrays to the native "hnbsdk"
 * library. setPositionNodeInfo must supply the node list before BuildTracking is called. Native
 * code provides the padding distances and path losses and frees its own lists at finalization.
 */
package com.evrilio.beacon.util;

import com.evrilio.beacon.model.BleScanResultData;
import com.evrilio.beacon.model.BtAddressMap;
import com.evrilio.beacon.model.PointDouble;

import java.util.ArrayList;

public class ZoneTrackingKalman {

    private final String TAG = ZoneTrackingKalman.class.getSimpleName();

    /**
     * Minimum number of candidates needed for combination; the constructor sets it to 3, and
     * shorter scans are padded up to this count.
     */
    private double maxNumB = 0.0;
    /**
     * Broadcast-style address marking padding entries, so they cannot match a real node.
     */
    private String dummyAddress;

    private ArrayList<BtAddressMap> myPositionNodeList = null;

    public static native double getMaxDistance();
    public static native float getPathLoss();

    public static native double getSecondMaxDistance();
    public static native float getSecondpathLoss();
    private static native void initRangeNodeList(int numBeacons);
    public native double getFilteredRSSI(int index, int rawRssi);
    public native double getAdjusted(int index, double Distancefactor);
    private native void finalizeRangeNodeList();
    private native void finalizeCheckList();
    public static native PointDouble buildTracking(BleScanResultData[] beaconAry, BtAddressMap[] UUIDAry);

    static {
        System.loadLibrary("hnbsdk");
    }
    public ZoneTrackingKalman() {
        dummyAddress = "FF:FF:FF:FF:FF:FF";
        maxNumB = 3; //조합을 하기위한 최소 후보수. 3개정도 잡아주는것이 좋다.
    }

    /**
     * Releases the native range-node and check lists when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        finalizeRangeNodeList();
        finalizeCheckList();
        super.finalize();
    }

    public PointDouble BuildTracking(ArrayList<BleScanResultData> beaconData) {
        if (beaconData == null) return null;
        if (beaconData.size() == 0 ) return null;

        int beaconSize = beaconData.size();

        ArrayList<BleScanResultData> checkBeaconList = new ArrayList<>();
        int listCount = 0;
        int beaconCount = 0;
        // Throws NullPointerException if setPositionNodeInfo was never called. The outer loop
        // keeps node-list order and takes only the first matching scan result per node.
        int listsize = myPositionNodeList.size();
        for(listCount = 0; listCount < listsize; listCount++) {
            for(beaconCount = 0; beaconCount < beaconSize; beaconCount++) {
                if(myPositionNodeList.get(listCount).myAddress.equals(beaconData.get(beaconCount).bdAddress)) {
                    BleScanResultData tempdata = beaconData.get(beaconCount);
                    checkBeaconList.add(tempdata);
                    break;
                }
            }
        }

        // One padding entry at maximum distance replaces each scan result that matched no node.
        int index = beaconSize - checkBeaconList.size();
        int count = 0;
        for(count = 0; count < index; count++) {
            BleScanResultData dummydata = new BleScanResultData();
            dummydata.bdAddress = dummyAddress;
            dummydata.pathLoss = getPathLoss();
            dummydata.distance = getMaxDistance();
            checkBeaconList.add(dummydata);
        }

        // For example, 2 scan results with 1 match give 1 match, 1 max-distance dummy and 1
        // second-max dummy, for 3 entries.
        index = (int)maxNumB - beaconSize;
        for(count = 0; count < index; count++) {
            BleScanResultData dummydata = new BleScanResultData();
            dummydata.bdAddress = dummyAddress;
            dummydata.pathLoss = getSecondpathLoss();
            dummydata.distance = getSecondMaxDistance();
            checkBeaconList.add(dummydata);
        }

        beaconSize = checkBeaconList.size();

        PointDouble tracking = buildTracking(checkBeaconList.toArray(new BleScanResultData[0]), myPositionNodeList.toArray(new BtAddressMap[0]));
        return tracking;
    }

    /**
     * Keeps the caller's list itself, so later changes to it affect tracking.
     */
    public void setPositionNodeInfo(ArrayList<BtAddressMap> positionNodeList) {
        myPositionNodeList = positionNodeList;
    }

    /**
     * Returns a copy, so callers cannot alter the stored list through it.
     */
    public ArrayList<BtAddressMap> getPositionNodeList() {
        if(myPositionNodeList == null) {
            myPositionNodeList = new ArrayList<>();
        }
        return new ArrayList<>(myPositionNodeList);
    }

    public boolean isHasPositionNodeList() {
        if(myPositionNodeList != null && myPositionNodeList.size() > 0) {
            return true;
        }
        return false;
    }

}
