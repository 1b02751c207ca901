package com.evrilio.beacon.bluetooth.result;

import com.evrilio.beacon.bluetooth.Hanabee;
import com.evrilio.beacon.model.BeaconHanabee;
import com.evrilio.beacon.model.BeaconiBeacon;

/**
 * 
 * HanabeeResultCallback
 * 비콘 검색 및 이벤트 결과값을 전달하기 위한 리스너
 * parent : Hanabee
 *
 */
public interface HanabeeResultCallback
{
	/**
	 * 자사(Hanabee) 비콘을 검색한 경우 보여지는 인터페이스
	 * 
	 * @param beaconHanabee Hanabee 비콘정보
	 */
	public void onHanabee(BeaconHanabee beaconHanabee, int rssi);
	/**
	 * iBeacon 비콘을 검색한 경우  보여지는 인터페이스
	 * 
	 * @param beaconiBeacon iBeacon 비콘정보
	 */
	public void oniBeacon(BeaconiBeacon beaconiBeacon, int rssi);
	
	/**
	 * 근접 이벤트의 시작과 근접거리비콘을 검색한 경우 보여지는 인터페이스
	 * 
	 * @param major Major
	 * @param minor Minor
	 * @param rssi RSSI
	 * @param range 거리
	 */
	public void onProximity(String macAddress, int major, int minor, float rssi, Hanabee.ProximityEvent proximityEvent, Hanabee.ProximityState proximityState, float range, double distance, String beaconUUID);
	/**
	 * 근접 이벤트의 종료와 영역이탈비콘을 관리하는 인터페이스
	 * 근접거리 이탈 이벤트
	 * 
	 * @param macAddress MAC Address
	 */
	public void onProximity(String macAddress, float avgRssi, Hanabee.ProximityEvent proximityEvent, Hanabee.ProximityState proximityState, float avgTxPower, double distance);
	/**
	 * 에러 발생시 보여지는 인터페이스 
	 * 
	 * @param errorCode 에러코드
	 * @param errorMessage 에러메시지
	 */
	public void onError(Hanabee.ErrorCode errorCode, String errorMessage);
}
