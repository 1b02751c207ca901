package com.evrilio.beacon.proximity;

import com.evrilio.beacon.bluetooth.Hanabee;
import com.evrilio.beacon.bluetooth.Hanabee.ProximityEvent;
import com.evrilio.beacon.bluetooth.Hanabee.ProximityState;
import com.evrilio.beacon.bluetooth.result.HanabeeResultCallback;
import com.evrilio.beacon.util.HNBSDKLogWrapper;
import com.evrilio.beacon.util.KalmanFilter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * ProximityRegionInfo is a proximity information class that manages information of proximity region to be used in the proximity service.
 */
public class ProximityRegionInfo {
    /**
     * An empty uuid marks a MAC-address region. returnStateEvent then reports through the MAC form
     * of onProximity. processVanishedAndExpired instead chooses the form by testing macAddr for
     * emptiness.
     */
    private String uuid = "";
    private String macAddr = "";
    private int major = 0;
    private int minor = 0;
    private float radius = 0;
    private float marginOfError = 0;
    private long lastEventTime = 0;

    private Hanabee.ProximityEvent lastEvent = Hanabee.ProximityEvent.NO_EVENT;
    private Hanabee.ProximityState currentState = Hanabee.ProximityState.UNKNOWN;
    private Hanabee.ProximityState candidatedState = Hanabee.ProximityState.UNKNOWN;

    private int candidatedStateAccumulatedCount = 0;
    private long currentStateTime = 0L;

    private KalmanFilter rssiKalman = new KalmanFilter(0);
    /**
     * This queue holds at most 50 readings. offer() returns false when it is full, so a new
     * reading is dropped rather than evicting an old one.
     */
    private LinkedBlockingDeque<ProximityScanResult> scanResultQueue = new LinkedBlockingDeque<ProximityScanResult>(50);
    /**
     * Window length in milliseconds. A reading is pruned once its stamp is older than now minus
     * this.
     */
    private long scanResultQueueLimit = 3000L;

    int rssiDiffCount = 0;

    /**
     * Orders the strongest (least negative) RSSI first, so -45 sorts before -70. Equal values
     * compare as 0.
     */
    public static Comparator<ProximityScanResult> scanResultComparator= new Comparator<ProximityScanResult>() {
        @Override
        public int compare(ProximityScanResult lhs, ProximityScanResult rhs)
        {
            return lhs.rssi < rhs.rssi ? 1 : (lhs.rssi > rhs.rssi ? -1 : 0);
        }
    };

    /**
     * Constructor for Region type iBeacon
     *
     * @param uuid UUID of the region
     * @param major Major number of the region
     * @param minor Minor number of the region
     * @param radius Radius of the region
     * @param marginOfError Margin of error
     */
    public ProximityRegionInfo(String uuid, int major, int minor, float radius, float marginOfError) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.radius = radius;
        this.marginOfError = marginOfError;
        this.macAddr = "";
        // Time gates are measured from construction until the first event.
        this.currentStateTime = System.currentTimeMillis();
    }

    /**
     * Constructor for Region type MacAddress
     *
     * @param macAddr Address of the region
     * @param radius Radius of the region
     * @param marginOfError Margin of error
     */
    public ProximityRegionInfo(String macAddr, float radius, float marginOfError) {
        this.macAddr = macAddr;
        this.radius = radius;
        this.marginOfError = marginOfError;
        // The empty uuid is what routes callbacks to the MAC-address form.
        this.uuid = "";
        this.currentStateTime = System.currentTimeMillis();
    }

    /**
     * Return uuid of Beacon
     *
     * @return uuid of Beacon
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * Set uuid of Beacon
     *
     * @param uuid Uuid of Beacon to be set
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Get MAC address of Beacon
     *
     * @return MAC address of Beacon
     */
    public String getMacAddr() {
        return macAddr;
    }

    /**
     * Set MAC address of Beacon
     *
     * @param macAddr MAC address of Beacon to be set
     */
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    /**
     * Get major number of Beacon
     *
     * @return major number of Beacon
     */
    public int getMajor() {
        return major;
    }

    /**
     * Set major number of Beacon
     *
     * @param major major number of Beacon to be set
     */
    public void setMajor(int major) {
        this.major = major;
    }

    /**
     * Get minor number of Beacon
     *
     * @return minor number of Beacon
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Set minor number of Beacon
     *
     * @param minor minor number of Beacon to be set
     */
    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Gets margin of error
     *
     * @return returns margin of error
     */
    public float getMarginOfError() {
        return this.marginOfError;
    }

    /**
     * Sets the margin of error
     *
     * @param marginOfError the desired margin of error
     */
    public void setMarginOfError(float marginOfError) {
        this.marginOfError = marginOfError;
    }

    /**
     * Gets radius
     *
     * @return returns radius
     */
    public float getRadius() {
        return this.radius;
    }

    /**
     * Add radius
     *
     * @param radius Radius to be add
     */
    public void addRadius(float radius) {
        // Replaces the radius rather than adding to it.
        this.radius = radius;
    }

    /**
     * Return the current state of proximity region
     *
     * @return The current state of proximity region
     */
    public Hanabee.ProximityState getState() {
        return currentState;
    }

    /**
     * Calculate and return updated range
     *
     * @param newMacaddress MacAddress of New scanned Beacon
     * @param newRssi RSSI Value of New scanned Beacon
     * @return The selected scan result with its converted range
     */
    private ProximitySortedTopResult getUpdatedRange(String newMacaddress, int newRssi) {
        long limitTime = System.currentTimeMillis() - scanResultQueueLimit;
        Iterator<ProximityScanResult> psrIterator = scanResultQueue.iterator();

        while (psrIterator.hasNext()) {
            ProximityScanResult psr = psrIterator.next();
            if ( psr.time < limitTime) {
                psrIterator.remove();
            }
        }

        // Readings are stamped with the clock, and aged-out ones are pruned before the new one is
        // offered, so it is dropped only when 50 readings fill the window.
        scanResultQueue.offer(new ProximityScanResult(System.currentTimeMillis(), newMacaddress, newRssi));

        // Sorting a copy keeps the queue in arrival order, which peekLast in
        // processVanishedAndExpired relies on.
        ProximityScanResult[] timeQueueResult =  scanResultQueue.toArray(new ProximityScanResult[scanResultQueue.size()]);
        Arrays.sort(timeQueueResult, scanResultComparator);

        String macAddress = newMacaddress;
        int rssi = newRssi;

        // Every reading has aged out, so report no address, rssi 0 and range 0 without feeding the
        // filter. A range of 0 never exceeds a non-negative radius + marginOfError, so the caller
        // classifies it as IN.
        if (timeQueueResult.length == 0) {
            return new ProximitySortedTopResult("", 0, 0f);
        }

        // A reading stronger than -40 is taken directly, as the top of the sort.
        if (timeQueueResult[0].rssi > -40) {
            rssiKalman.update(timeQueueResult[0].rssi);

            macAddress = timeQueueResult[0].macAddress;
            rssi = timeQueueResult[0].rssi;

        } else if (timeQueueResult.length > 0) {
            // Otherwise take the reading 20% down the sorted list, skipping the strongest values.
            // For example, 10 readings give index 2 and 4 readings give index 0. The index is
            // always below the length.
            int top80PercentIndex = (int) (timeQueueResult.length * 0.2);
            rssiKalman.update(timeQueueResult[top80PercentIndex].rssi);

            macAddress = timeQueueResult[top80PercentIndex].macAddress;
            rssi = timeQueueResult[top80PercentIndex].rssi;

        } else {
            currentState = Hanabee.ProximityState.UNKNOWN;
            lastEvent = Hanabee.ProximityEvent.NO_EVENT;
        }

        // The range comes from the filter output, while macAddress and rssi are the raw selected
        // reading.
        return new ProximitySortedTopResult(macAddress, rssi, this.getConvertedRange(rssiKalman.getData()));
    }

    /**
     * Return proximity event
     *
     * @param callback Callback to receive Proximity Event
     * @param rssi RSSI Value of scanned Beacon
     * @param receivedMacAddress Received MacAddress of scanned Beacon
     */
    public void returnStateEvent(HanabeeResultCallback callback, int rssi, String receivedMacAddress) {
        ProximitySortedTopResult result = getUpdatedRange(receivedMacAddress, rssi);

        // The first call starts event timing from currentStateTime. Otherwise the gap would be
        // measured from 0 and every time gate would pass at once.
        if (lastEventTime == 0) {
            lastEventTime = currentStateTime;
        }

        String resultMacAddress = result.macAddress;
        float resultRange = result.range;

        //Detection이 아닌 현재 range로 부터 현 상태를 Update한다.
        Hanabee.ProximityState newState = ProximityState.UNKNOWN;

        // A range exactly at radius + marginOfError counts as IN; only a range strictly beyond it
        // is OUT. With radius 2 and margin 0.5, 2.5 is IN and 2.6 is OUT.
        if (resultRange > this.radius + this.marginOfError) {
            newState = ProximityState.OUT;
        } else {
            newState = ProximityState.IN;
        }

        HNBSDKLogWrapper.d("DEBUG","DD1: cu:" + currentState.toString() + ", c:" + candidatedState.toString() + ", n:" + newState.toString() + ", count:" + candidatedStateAccumulatedCount);
        //새로운 State와 cadidatedState가 일치 하면 count를 증가 시키고 아닌 경우 candidatedState를 newState로 한다.
        if (newState == candidatedState) {
            // The cap keeps a long run of one state from wrapping negative and failing the >=
            // thresholds.
            if(candidatedStateAccumulatedCount<Integer.MAX_VALUE) {
                candidatedStateAccumulatedCount++;
            }
        } else {
            // A change restarts the count at 0. After a switch, N further matching readings give a
            // count of N.
            candidatedStateAccumulatedCount = 0;
            candidatedState = newState;
        }

        HNBSDKLogWrapper.d("DEBUG","DD2: cu:" + currentState.toString() + ", c:" + candidatedState.toString() + ", n:" + newState.toString() +", count:" + candidatedStateAccumulatedCount);
        Hanabee.ProximityEvent newEvent = getEvent();
        ProximityEvent returnEvent = ProximityEvent.NO_EVENT;

        //Event Flag 가 있다면 Current state, current Time을 newEvent, newState, newTime으로 Update해 준다.
        if (newEvent != ProximityEvent.NO_EVENT) {
            // Both times move to now, so the next gap is measured from this event. The candidate
            // count is not reset.
            lastEvent = newEvent;
            currentState = newState;
            currentStateTime = System.currentTimeMillis();
            lastEventTime = currentStateTime;

            // Interval events are reported as plain STAYIN / STAYOUT.
            if (lastEvent == ProximityEvent.STAYIN_INTERVAL) {
                // Storing STAYIN/STAYOUT keeps getEvent on its interval branch, so interval events
                // keep repeating.
                lastEvent = ProximityEvent.STAYIN;
            } else if (lastEvent == ProximityEvent.STAYOUT_INTERVAL) {
                lastEvent = ProximityEvent.STAYOUT;
            }
            returnEvent = lastEvent;
        }

        // With no event, returnEvent stays NO_EVENT, but the callback still fires with the current
        // range for every reading.
        if (uuid.equalsIgnoreCase("")) {
            callback.onProximity(macAddr, radius, returnEvent, currentState, resultRange, result.rssi);
        } else {
            callback.onProximity(uuid, major, minor, radius, returnEvent, currentState, resultRange, result.rssi, resultMacAddress);
        }
    }

    /**
     * Get current PROXIMITY event
     *
     * @return A PROXIMITY event, represented by the Hanabee.ProximityEvent enum
     */
    private Hanabee.ProximityEvent getEvent() {
        // The transitions are: UNKNOWN→IN gives APPEAR, UNKNOWN→OUT APPROACH, OUT→IN ENTER, IN→OUT
        // LEAVE. Each needs both the candidate count and the elapsed time to pass that event's
        // EventRules pair. Each firing path calls updateTimeEventChanged.
        switch (currentState) {
            case IN:
                switch (candidatedState) {
                    case IN:
                        // Until STAYIN has been reported, the STAYIN gate applies. After that,
                        // only the interval gate applies while the candidate stays IN.
                        if (lastEvent != ProximityEvent.STAYIN) {
                            if (isStayIn()) {
                                updateTimeEventChanged();
                                return ProximityEvent.STAYIN;
                            }
                        } else {
                            if (isStayInInterval()) {
                                updateTimeEventChanged();
                                return ProximityEvent.STAYIN_INTERVAL;
                            }
                            return ProximityEvent.NO_EVENT;
                        }
                        break;
                    case OUT:
                        if (isLeave()) {
                            updateTimeEventChanged();
                            return ProximityEvent.LEAVE;
                        }
                        break;
                    case UNKNOWN:
                        if (isExpired()) {
                            updateTimeEventChanged();
                            return ProximityEvent.EXPIRED;
                        }
                        break;
                }
                break;

            case OUT:
                switch (candidatedState) {
                    case IN:
                        if (isEnter()) {
                            updateTimeEventChanged();
                            return ProximityEvent.ENTER;
                        }
                        break;

                    case OUT:
                        // Mirrors the IN case: STAYOUT first, then repeats gated by the interval.
                        if (lastEvent != ProximityEvent.STAYOUT) {
                            if (isStayOut()) {
                                updateTimeEventChanged();
                                return ProximityEvent.STAYOUT;
                            }
                        } else {
                            if (isStayOutInterval()) {
                                updateTimeEventChanged();
                                return ProximityEvent.STAYOUT_INTERVAL;
                            }
                            return ProximityEvent.NO_EVENT;
                        }
                        break;
                    case UNKNOWN:
                        if (isVanished()) {
                            updateTimeEventChanged();
                            return ProximityEvent.VANISHED;
                        }
                        break;
                }
                break;

            case UNKNOWN:
                switch (candidatedState) {
                    case IN:
                        if (isAppear()) {
                            updateTimeEventChanged();
                            return ProximityEvent.APPEAR;
                        }
                        break;

                    case OUT:
                        if (isApproach()) {
                            updateTimeEventChanged();
                            return ProximityEvent.APPROACH;
                        }
                        break;
                }
                break;
        }

        return ProximityEvent.NO_EVENT;
    }

    /**
     * Update time for each event record
     */
    public void updateTimeEventChanged() {
        lastEventTime = currentStateTime;
    }


    /**
     * Determine whether to send an APPROACH event
     *
     * @return T/F for sending APPROACH event
     */
    private boolean isApproach() {
        // The elapsed time is currentStateTime - lastEventTime. currentStateTime advances only on
        // an event or in processVanishedAndExpired, so without calls to that method these time
        // gates may never open.
        if ( EventRules.IS_USE_APPROACH && candidatedStateAccumulatedCount >= EventRules.APPROACH_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.APPROACH_EVENT_TIME  )
            return true;
        return false;
    }

    /**
     * Determine whether to send an APPEAR event
     *
     * @return T/F for sending APPEAR event
     */
    private boolean isAppear() {
        if ( EventRules.IS_USE_APPEAR && candidatedStateAccumulatedCount >= EventRules.APPEAR_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.APPEAR_EVENT_TIME  )
            return true;
        return false;
    }


    /**
     * Determine whether to send an VANISHED event
     *
     * @return T/F for sending VANISHED event
     */
    private boolean isVanished() {
        if ( EventRules.IS_USE_VANISH && candidatedStateAccumulatedCount >= EventRules.VANISH_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.VANISH_EVENT_TIME  )
            return true;
        return false;
    }

    /**
     * Determine whether to send an STAYOUT event
     *
     * @return T/F for sending STAYOUT event
     */
    private boolean isStayOut() {
        if ( EventRules.IS_USE_STAYOUT && candidatedStateAccumulatedCount >= EventRules.STAYOUT_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.STAYOUT_EVENT_TIME  )
            return true;
        return false;
    }

    /**
     * Same count rule as isStayOut, but the time gate is the repeat interval.
     */
    private boolean isStayOutInterval() {
        if ( EventRules.IS_USE_STAYOUT && candidatedStateAccumulatedCount >= EventRules.STAYOUT_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.STAYOUT_EVENT_INTERVAL  )
            return true;
        return false;
    }

    /**
     * Determine whether to send an ENTER event
     *
     * @return T/F for sending ENTER event
     */
    private boolean isEnter() {
        if ( EventRules.IS_USE_ENTER && candidatedStateAccumulatedCount >= EventRules.ENTER_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.ENTER_EVENT_TIME  )
            return true;
        return false;
    }


    /**
     * Determine whether to send an EXPIRED event
     *
     * @return T/F for sending EXPIRED event
     */
    private boolean isExpired() {
        if ( EventRules.IS_USE_EXPIRED && candidatedStateAccumulatedCount >= EventRules.EXPIRED_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.EXPIRED_EVENT_TIME  )
            return true;
        return false;
    }

    /**
     * Determine whether to send an LEAVE event
     *
     * @return T/F for sending LEAVE event
     */
    private boolean isLeave() {
        if ( EventRules.IS_USE_LEAVE && candidatedStateAccumulatedCount >= EventRules.LEAVE_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.LEAVE_EVENT_TIME  )
            return true;
        return false;
    }

    /**
     * Determine whether to send an STAYIN event
     *
     * @return T/F for sending STAYIN event
     */
    private boolean isStayIn() {
        if ( EventRules.IS_USE_STAYIN && candidatedStateAccumulatedCount >= EventRules.STAYIN_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.STAYIN_EVENT_TIME  )
            return true;
        return false;
    }


    /**
     * Same count rule as isStayIn, but the time gate is the repeat interval.
     */
    private boolean isStayInInterval() {
        if ( EventRules.IS_USE_STAYIN && candidatedStateAccumulatedCount >= EventRules.STAYIN_EVENT_COUNT &&
                (currentStateTime - lastEventTime) > EventRules.STAYIN_EVENT_INTERVAL  )
            return true;
        return false;
    }

    /**
     * calculate the range
     *
     * @return float the range value
     */
    private float getConvertedRange(double rssi) {
        // Inverts rssi = RSSIa·ln(range) + RSSIb. An rssi of -56.85 gives 1.0, and -70 gives
        // exp(1.94) ≈ 6.97. A weaker signal yields a larger range.
        double RSSIa = -6.775;
        double RSSIb = -56.85;

        return (float) Math.exp((rssi-RSSIb)/RSSIa);
    }

    /**
     * Detect dismiss or expiration situation and send a status event to the application.
     *
     * @param callback callback Callback to receive Proximity Event
     */
    public synchronized void processVanishedAndExpired(HanabeeResultCallback callback)
    {
        // Refreshing currentStateTime here lets the elapsed-time gates in returnStateEvent advance
        // between events.
        currentStateTime = System.currentTimeMillis();

        // The tail is the most recently queued reading, and its time is when it was heard. An empty
        // queue leaves nothing to time out.
        ProximityScanResult last = scanResultQueue.peekLast();
        if (last == null) return;

        // Only IN and OUT time out; UNKNOWN is left as it is.
        switch (currentState) {
            case IN:
                // Moving to UNKNOWN also prevents a repeat, because this case is not entered again
                // until an event sets the state. The queue and candidate count are kept, so later
                // readings can still raise APPEAR or APPROACH.
                if ( EventRules.IS_USE_EXPIRED && (currentStateTime - last.time) >= EventRules.EXPIRED_EVENT_TIME &&
                        lastEvent != ProximityEvent.EXPIRED) {
                    lastEvent = ProximityEvent.EXPIRED;
                    currentState = Hanabee.ProximityState.UNKNOWN;

                    // Timeout reports use fixed values: range 100 and an empty address in the uuid
                    // form, range -1 in the MAC form, and rssi 0 in both.
                    if (macAddr.equalsIgnoreCase("")) callback.onProximity(this.uuid, this.major, this.minor, this.radius, lastEvent, currentState, 100.0f, 0.0, "");
                    else callback.onProximity(this.macAddr, this.radius, lastEvent, currentState, -1.0f , 0.0);
                }
                break;
            case OUT:
                if (  EventRules.IS_USE_VANISH && (currentStateTime - last.time) >= EventRules.VANISH_EVENT_TIME &&
                        lastEvent != ProximityEvent.VANISHED) {
                    lastEvent = ProximityEvent.VANISHED;
                    currentState = Hanabee.ProximityState.UNKNOWN;

                    if (macAddr.equalsIgnoreCase("")) callback.onProximity(this.uuid, this.major, this.minor, this.radius, lastEvent, currentState, 100.0f, 0.0, "");
                    else callback.onProximity(this.macAddr, this.radius, lastEvent, currentState, -1.0f , 0.0);
                }
                break;
        }
    }
}
