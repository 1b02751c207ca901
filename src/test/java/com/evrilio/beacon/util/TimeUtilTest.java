/*
 * Checks that HanabeeUtils.getOc_dt gives a 14-digit yyyyMMddHHmmss stamp that
 * TimeUtil.getTimeStamp turns back into epoch milliseconds close to TimeUtil.getNow. Unparseable
 * text gives 0, and isExpired stays false for a fixed stamp and for the current one.
 */
package com.evrilio.beacon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void stampsGoBothWays() throws Exception {
        long now = TimeUtil.getNow();
        String ocDt = HanabeeUtils.getOc_dt();
        assertTrue(ocDt.matches("\\d{14}"));
        long stamp = TimeUtil.getTimeStamp(ocDt);
        // The 2000 ms margin covers the seconds lost by the stamp format and any delay between the
        // two calls.
        assertTrue(Math.abs(now - stamp) < 2000);
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse("20261215093000").getTime(),
                TimeUtil.getTimeStamp("20261215093000"));
        // A parse failure returns 0 rather than throwing.
        assertEquals(0, TimeUtil.getTimeStamp("not a date"));
        assertFalse(TimeUtil.isExpired(20000101000000L));
        assertFalse(TimeUtil.isExpired(Long.parseLong(ocDt)));
    }
}
