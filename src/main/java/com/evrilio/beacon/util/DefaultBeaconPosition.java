/*
 * Builds one shared list of four BtAddressMap entries when the class loads, each pairing two
 * numbers with one hardware address string.
 */
package com.evrilio.beacon.util;

import com.evrilio.beacon.model.BtAddressMap;

import java.util.ArrayList;

// 테스트 좌표
public class DefaultBeaconPosition {
	/**
	 * Public, static and mutable, so any caller that changes this list changes it for every other
	 * user.
	 */
	public static ArrayList<BtAddressMap> myMapNodeList = new ArrayList<BtAddressMap>(){
		private static final long serialVersionUID = 1073941079438603136L;

		{
			String beacon1 = "90:59:AF:2A:AD:3F";
			String beacon2 = "90:59:AF:2A:94:68";
			String beacon3 = "90:59:AF:2A:C4:04";
			String beacon4 = "90:59:AF:2A:AD:4C";
			
			
			// The number pairs (0,0), (0,8), (8,8), (8,0) go around the corners of an 8 by 8
			// square in order.
			add(new BtAddressMap(0, 0, beacon1));
			add(new BtAddressMap(0, 8, beacon2));
			add(new BtAddressMap(8, 8, beacon3));
			add(new BtAddressMap(8, 0, beacon4));
		}
	};
}
