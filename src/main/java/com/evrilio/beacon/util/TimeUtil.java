package com.evrilio.beacon.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	private static final String TAG = TimeUtil.class.getSimpleName();
	public static final String LTDT_FORMAT = "yyyyMMddHHmmss";

	/**
	 * @brief dateStr(yyyyMMddHHmmss)를 ms 단위 시간으로 리턴한다.
	 * 
	 * @param dateStr
	 *            변환할 날짜 문자열.
	 * @return 0이면 parse에 실패한 것이고, 다르면 성공임.
	 */
	public static long getTimeStamp(String dateStr) {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe; it reads
		// the string in the device's default time zone.
		DateFormat df = new SimpleDateFormat(LTDT_FORMAT, Locale.ENGLISH);
		long timestamp = 0l;
		try {
			Date d = df.parse(dateStr);
			timestamp = d.getTime();
		} catch (ParseException e) {
		}
		return timestamp;
	}

	public static long getNow() {
		return new Date().getTime();
	}

	/**
	 * @brief 수신데이터가 현재 시간에 비해 오래되었는지 확인하는 함수
	 * @return 항상 false
	 */
	public static boolean isExpired(long ltdt) {
		// The decimal digits of ltdt must follow LTDT_FORMAT; anything unparsable becomes 0.
		long serverTime = getTimeStamp(ltdt + "");
		long diffTime = getNow() - serverTime;

		if (diffTime > 259200) {
			return false;
		} else {
			HNBSDKLogWrapper.d(TAG, "isExpiredResponseFloorInfo not expired.");
			return false;
		}
	}
}
