/*
 * Checks the proximity events that Hanabee reports through RecordingCallback for regions in a
 * ProximityList, while BleHost plays simulated advertisements and clock time. Before each test,
 * start() sets a 200 ms scan interval, attaches the list, starts Hanabee with the callback and
 * waits until scanning runs. Each hear() puts one iBeacon advertisement on air, and runFor lets
 * the refresh timer judge the regions. Each recorded call reads "key EVENT STATE". The Hanabee
 * settings are static setters that each test sets for itself. The last two tests drive a
 * ProximityRegionInfo directly and use Thread.sleep for real elapsed time.
 */
package com.evrilio.beacon.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrilio.beacon.BleHost;
import com.evrilio.beacon.RecordingCallback;
import com.evrilio.beacon.bluetooth.Hanabee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProximityTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Same hex as the dashed UUID registered below; events name UUID regions in this compact form,
     * as "UUID/major/minor".
     */
    private static final String UUID = "e2c56db5dffb48d2b060d0f5a71096e0";

    @Rule
    public BleHost host = new BleHost();
    private final RecordingCallback callback = new RecordingCallback();
    private final ProximityList regions = new ProximityList();

    @Before
    public void start() throws Exception {
        // The scan interval and region list are set before startHanabee, so the first scan already
        // judges these regions.
        Hanabee hanabee = host.hanabee();
        hanabee.setScanInterval(200);
        hanabee.setProximityList(regions);
        hanabee.startHanabee(callback);
        // Waits until scanning is active, so no advertisement in a test is sent before Hanabee can
        // hear it.
        host.awaitScan(true);
    }

    /** The beacon is heard at rssi, with the refresh timer ticking after it. */
    private void hear(int rssi) throws InterruptedException {
        hear(MAC, rssi);
        BleHost.runFor(600);
    }

    private void hear(String mac, int rssi) {
        // Every packet carries BleHost.UUID, major 500, minor 7 and measured power -59, so one
        // packet can match a MAC region and UUID regions at once.
        host.advertise(mac, "beacon", rssi, BleHost.iBeacon(BleHost.UUID, 500, 7, -59, false));
    }

    /** The events that a MAC region reported, as "EVENT STATE". */
    private List<String> events(String mac) {
        List<String> events = new ArrayList<>();
        for (String call : callback.proximity) {
            // Drops NO_EVENT entries and other keys; the substring removes the key and its space,
            // so "<MAC> APPEAR IN" becomes "APPEAR IN".
            if (call.startsWith(mac) && !call.contains("NO_EVENT")) {
                events.add(call.substring(mac.length() + 1));
            }
        }
        return events;
    }

    @Test
    public void uuidRegionsKeepTheirStateAndTakeZeroAsAWildcard() throws Exception {
        // The region with major 501 never appears because the packet carries 500. First hearing
        // gives NO_EVENT UNKNOWN and the second APPEAR IN, then silence longer than 300 ms gives
        // EXPIRED UNKNOWN.
        Hanabee.setEXPIRED_EVENT_TIME(300);
        regions.addProximityRegion("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 500, 7, 3f, 1f);
        regions.addProximityRegion("00000000000000000000000000000000", 0, 7, 3f, 1f);
        regions.addProximityRegion(UUID, 501, 0, 3f, 1f);
        hear(-60);
        hear(-60);
        BleHost.runFor(600);
        assertEquals(Arrays.asList(UUID + "/500/7 NO_EVENT UNKNOWN", "00000000000000000000000000000000/0/7 NO_EVENT UNKNOWN",
                UUID + "/500/7 APPEAR IN", "00000000000000000000000000000000/0/7 APPEAR IN",
                UUID + "/500/7 EXPIRED UNKNOWN", "00000000000000000000000000000000/0/7 EXPIRED UNKNOWN"), callback.proximity);
    }

    @Test
    public void aRegionRegisteredAgainTakesTheNewRadiusAndIsNotRepeated() throws Exception {
        // The second MAC call and the dashed UUID call replace the radius 3 with 10 instead of
        // adding regions; only one event per region is recorded.
        regions.addProximityRegion(MAC, 3, 1);
        regions.addProximityRegion(MAC, 10, 1);
        regions.addProximityRegion(UUID, 500, 7, 3f, 1f);
        regions.addProximityRegion("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", 500, 7, 10f, 1f);
        // At -70 the range is about 7: out of a radius of 3, in one of 10.
        hear(-70);
        hear(-70);
        assertEquals(Arrays.asList(UUID + "/500/7 NO_EVENT UNKNOWN", MAC + " NO_EVENT UNKNOWN",
                UUID + "/500/7 APPEAR IN", MAC + " APPEAR IN"), callback.proximity);
    }

    @Test
    public void eventsFollowTheRulesCountsTimesAndFlags() throws Exception {
        regions.addProximityRegion(MAC, 3, 1);
        // Trace: readings at 92, 93, 95 (appear off) and 98 (appear time 60 s) stay NO_EVENT; 100
        // gives APPEAR; 104 STAYIN; 105 NO_EVENT IN inside the 60 s interval; 107 STAYIN again.
        Hanabee.setAPPEAR_EVENT_COUNT(2);
        hear(-60);
        hear(-60);
        Hanabee.setIS_USE_APPEAR(false);
        hear(-60);
        Hanabee.setIS_USE_APPEAR(true);
        Hanabee.setAPPEAR_EVENT_TIME(60000);
        hear(-60);
        Hanabee.setAPPEAR_EVENT_TIME(0);
        hear(-60);
        // STAYIN at once, then again only after its interval; interval events come as STAYIN.
        Hanabee.setSTAYIN_EVENT_TIME(0);
        Hanabee.setSTAYIN_EVENT_INTERVAL(60000);
        hear(-60);
        hear(-60);
        Hanabee.setSTAYIN_EVENT_INTERVAL(0);
        hear(-60);
        Hanabee.setIS_USE_EXPIRED(false);
        Hanabee.setEXPIRED_EVENT_TIME(300);
        // With expiry off, the 1000 ms silence records nothing; once it is back on, the next 600
        // ms gives EXPIRED UNKNOWN.
        BleHost.runFor(1000);
        Hanabee.setIS_USE_EXPIRED(true);
        BleHost.runFor(600);
        // callback.proximity is compared whole, so NO_EVENT entries count toward the expected
        // order.
        String none = MAC + " NO_EVENT UNKNOWN";
        String stayIn = MAC + " STAYIN IN";
        assertEquals(Arrays.asList(none, none, none, none, MAC + " APPEAR IN", stayIn, MAC + " NO_EVENT IN", stayIn,
                MAC + " EXPIRED UNKNOWN"), callback.proximity);
    }

    @Test
    public void macRegionsReportApproachAppearEnterLeaveAndStays() throws Exception {
        String other = "00:11:22:33:44:AA";
        Hanabee.setSTAYIN_EVENT_TIME(500);
        Hanabee.setSTAYOUT_EVENT_TIME(500);
        regions.addProximityRegion(MAC, 3, 1);
        // Registered in lower case but advertised in upper case: matching ignores case, and events
        // carry the registered form.
        regions.addProximityRegion(other.toLowerCase(), 3, 1);
        // Each round lasts about 300 ms. For 6 rounds MAC is strong and other weak, then they
        // swap. This gives each region an entry event and a STAYIN or STAYOUT after 500 ms, then
        // the crossing event and its stay.
        for (int i = 0; i < 26; i++) {
            hear(MAC, i < 6 ? -50 : -90);
            hear(other, i < 6 ? -90 : -50);
            BleHost.runFor(300);
        }
        assertEquals(Arrays.asList("APPEAR IN", "STAYIN IN", "LEAVE OUT", "STAYOUT OUT"), events(MAC));
        assertEquals(Arrays.asList("APPROACH OUT", "STAYOUT OUT", "ENTER IN", "STAYIN IN"), events(other.toLowerCase()));
    }

    @Test
    public void silentRegionsExpireFromInAndVanishFromOutAfterTheirTimes() throws Exception {
        String other = "00:11:22:33:44:66";
        Hanabee.setEXPIRED_EVENT_TIME(300);
        Hanabee.setVANISH_EVENT_TIME(2000);
        regions.addProximityRegion(MAC, 3, 1);
        regions.addProximityRegion(other, 3, 1);
        for (int i = 0; i < 2; i++) {
            hear(MAC, -50);
            hear(other, -90);
            BleHost.runFor(600);
        }
        // 1300 ms after the last reading, the MAC region that was in has expired after 300 ms, but
        // the one that was out has not reached 2000 ms.
        BleHost.runFor(700);
        assertEquals(Arrays.asList("APPEAR IN", "EXPIRED UNKNOWN"), events(MAC));
        assertEquals(Arrays.asList("APPROACH OUT"), events(other));
        // 2800 ms of silence passes the 2000 ms vanish time, so other reports VANISHED UNKNOWN.
        BleHost.runFor(1500);
        assertEquals(Arrays.asList("APPROACH OUT", "VANISHED UNKNOWN"), events(other));
    }

    @Test
    public void aReadingAfterAQuietSpellIsInTheWindowWithTheNextOne() throws Exception {
        ProximityRegionInfo region = new ProximityRegionInfo(MAC, 3, 1);
        // Fifty weak readings fill the region's readings before the pause.
        for (int i = 0; i < 50; i++) {
            region.returnStateEvent(callback, -90, MAC);
        }
        Thread.sleep(3100);
        // Cleared so that index 0 is the range for the -30 reading.
        callback.ranges.clear();
        region.returnStateEvent(callback, -30, MAC);
        region.returnStateEvent(callback, -90, MAC);
        // The full window has aged out: the -30 is neither dropped nor read as range 0, and it is
        // still the strongest in the window when the -90 comes.
        assertTrue(callback.ranges.get(0) > 4);
        assertTrue(callback.ranges.get(1) < callback.ranges.get(0));
    }

    @Test
    public void stayInIsTimedFromTheEventBeforeIt() throws Exception {
        Hanabee.setSTAYIN_EVENT_TIME(300);
        ProximityRegionInfo region = new ProximityRegionInfo(MAC, 3, 1);
        region.returnStateEvent(callback, -50, MAC);
        Thread.sleep(400);
        // Records nothing here, as the expected list shows, so the state stays unchanged.
        region.processVanishedAndExpired(callback);
        Thread.sleep(400);
        // This reading gives APPEAR IN and the next NO_EVENT IN, though 800 ms have passed since
        // the first reading. STAYIN waits 300 ms from the APPEAR, not from the first reading.
        region.returnStateEvent(callback, -50, MAC);
        region.returnStateEvent(callback, -50, MAC);
        assertEquals(Arrays.asList(MAC + " NO_EVENT UNKNOWN", MAC + " APPEAR IN", MAC + " NO_EVENT IN"), callback.proximity);
    }
}
