/*
 * Stamps beacon sightings with the current time, formatted in a fixed English locale so the digits
 * never depend on the device's language.
 */
package com.evrilio.beacon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HanabeeUtils {
	/**
	 * The time a beacon was seen, as now in TimeUtil.LTDT_FORMAT, which TimeUtil.getTimeStamp
	 * reads back.
	 */
	public static String getOc_dt() {
		return new SimpleDateFormat(TimeUtil.LTDT_FORMAT, Locale.ENGLISH).format(new Date());
	}
}
