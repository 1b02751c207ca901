package com.evrilio.beacon.proximity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * To store proximity info (macAddr, radius, marginOfError)
 * <p/>
 * 비콘의 Scan된 값이 EventRule에 부합하는지 알기 위한 Proximity 정보 관리(반경거리, 오차거리 등)
 *
 */
public class ProximityList {

    /**
     * Proximity 정보 리스트(macaddress, radius, marginOfError)
     */
    public ArrayList<ProximityRegionInfo> proximityInfoList = new ArrayList<ProximityRegionInfo>();

    /**
     * (iBeacon 전용) Proximity 정보 리스트에 추가
     * <p/>
     * 아직 Scan이 되지 않은 iBeacon의 정보를 Scan 전에 미리 지정함
     *
     * @param uuid (iBeacon) UUID 정보
     * @param major (iBeacon) Major 값
     * @param minor (iBeacon) Minor 값
     * @param radius 반경거리
     * @param marginOfError 반경거리 오차범위
     */
    public synchronized void addProximityRegion (String uuid, int major, int minor, float radius, float marginOfError) {
        // Keys are stored lowercase without dashes, so "AB-CD" and "abcd" are the same key. A null
        // uuid throws here.
        String replacedUUID= uuid.toLowerCase().replace("-", "");
        boolean isFound = false;

        ProximityRegionInfo pi;

        for (Iterator<ProximityRegionInfo> iterator = proximityInfoList.iterator(); iterator.hasNext(); ) {
            pi = iterator.next();
            if(pi.getUuid().equalsIgnoreCase(replacedUUID) && pi.getMajor() == major && pi.getMinor() == minor ) {
                isFound = true;
                pi.addRadius(radius);
                pi.setMarginOfError(marginOfError);
            }
        }
        if (isFound == false) {
            pi = new ProximityRegionInfo(replacedUUID, major, minor, radius, marginOfError);
            proximityInfoList.add(pi);
        }
    }

    /**
     * Proximity 정보 리스트에 추가
     *
     * @param macAddr 비콘의 macAddress
     * @param radius 반경거리
     * @param marginOfError 반경거리 오차범위
     */
    public synchronized void addProximityRegion (String macAddr, int radius, int marginOfError) {
        boolean isFound = false;
        ProximityRegionInfo pi;
        for (Iterator<ProximityRegionInfo> iterator = proximityInfoList.iterator(); iterator.hasNext(); ) {
            pi = iterator.next();
            if(pi.getMacAddr().equalsIgnoreCase(macAddr)) {
                isFound = true;
                pi.addRadius(radius);
                pi.setMarginOfError(marginOfError);
            }
        }
        if (isFound == false) {
            pi = new ProximityRegionInfo(macAddr, radius, marginOfError);
            proximityInfoList.add(pi);
        }
    }

    /**
     * (iBeacon 전용) Proximity 정보 리스트에 추가된 UUID, Major, Minor 로 등록된 Radius 정보 리스트 획득
     *
     * @param uuid (iBeacon) UUID 정보
     * @param major (iBeacon) Major 값
     * @param minor (iBeacon) Minor 값
     * @return 반경거리 리스트
     */
    public synchronized ArrayList<ProximityRegionInfo> getProximityRegion (String uuid, int major, int minor) {
        // 등록된 uuid, major 또는 minor 값이 0이면 해당범위 전체를 의미한다.

        ArrayList<ProximityRegionInfo> newList = new ArrayList<ProximityRegionInfo>();
        // Several entries can match one beacon. If nothing matches, the result is an empty list.
        for (ProximityRegionInfo pi : proximityInfoList) {
            boolean isUUIDEqual = false;
            boolean isMajorEqual = false;
            boolean isMinorEqual = false;

            String replacedUUID= uuid.toLowerCase().replace("-", "");
            // A stored UUID of "0", 16 zeros or 32 zeros matches any beacon, and a major or minor
            // of 0 matches any value. For example, an entry with a 32-zero UUID, major 0 and minor
            // 5 matches every beacon whose minor is 5.
            if (pi.getUuid().equalsIgnoreCase(replacedUUID) || pi.getUuid().equalsIgnoreCase("0") || pi.getUuid().equalsIgnoreCase("0000000000000000") || pi.getUuid().equalsIgnoreCase("00000000000000000000000000000000"))
                isUUIDEqual = true;
            if( isUUIDEqual == true && (pi.getMajor() == major || pi.getMajor() == 0))
                isMajorEqual = true;
            if( isUUIDEqual == true && (pi.getMinor() == minor || pi.getMinor() == 0))
                isMinorEqual = true;
            // The registered entry itself is returned, as in the MAC form, so its state and
            // readings carry over from one advertisement to the next.
            if( isUUIDEqual == true && isMajorEqual == true && isMinorEqual == true)
                newList.add(pi);
        }
        return newList;
    }

    /**
     * Proximity 정보 리스트에 macAddress 로 등록된 Radius 정보 리스트 획득
     *
     * @param macAddress 비콘의 macAddress
     * @return 반경거리 리스트
     */
    public synchronized ArrayList<ProximityRegionInfo> getProximityRegion (String macAddress) {
        ArrayList<ProximityRegionInfo> newList = new ArrayList<ProximityRegionInfo>();
        for (ProximityRegionInfo pi : proximityInfoList) {

            // The match ignores case. The stored objects themselves are returned, so changes to
            // them alter the registered region.
            if(pi.getMacAddr().toLowerCase().equalsIgnoreCase(macAddress.toLowerCase())) {
                newList.add(pi);
            }
        }
        return newList;
    }

    /**
     * 등록된 모든 Proximity 정보 획득
     *
     * @return 모든 Proximity 정보 리스트
     */
    public ArrayList<ProximityRegionInfo> getAllProximityRegion() {
        // Returns the live list, without the lock that the other methods take.
        return proximityInfoList;
    }
}
