/*
 * Keeps up to 30 scan results, one per device address, smooths their RSSI, and returns the recent
 * ones ordered by path loss. addContainer merges each new reading into the entry with the same
 * address, reuses a slot that is no longer alive, or appends while there is room.
 * removeContainerGC then marks entries older than the GC interval as not alive and returns the
 * live ones. Entry i in mContainer and Kalman filter i form a pair, so a filter is replaced
 * whenever its entry is reset or reused. myBleMode is set only at its declaration, to the Kalman
 * filter mode, so that path is the one that runs.
 */
package com.evrilio.beacon.model;

import com.evrilio.beacon.util.KalmanFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ATTagManager
{
    /**
     * Mode codes for myBleMode. Only the Kalman and file-save modes merge readings by address. The
     * zone and tracking modes remove stale entries instead of marking them, and every mode except
     * Kalman sorts the list after each add.
     */
    private static final int BLE_MODE_ZONE_DETECT = 0;
    private static final int BLE_MODE_TRACKING = 1;
    private static final int BLE_MODE_KALMAN_FILTER = 2;
    private static final int BLE_MODE_FILE_SAVE = 3;

    private int myBleMode = BLE_MODE_KALMAN_FILTER;
    /**
     * Cap on entries and size of the filter array; the container never grows past it, which keeps
     * every filter index in range.
     */
    private int mMaxDataCount = 30;
    /**
     * Age in milliseconds after which removeContainerGC treats an entry as stale.
     */
    private int myGCTimer = 0;

    private KalmanFilter[] myKalmanFilter;
    private float myKalmanFilterInitValue = 0;

    private ArrayList<BleScanResultData> mContainer = null;

    public ATTagManager()
    {
        mContainer = new ArrayList<>();
        myKalmanFilter = new KalmanFilter[mMaxDataCount];
        for (int i = 0; i < mMaxDataCount; i++)
            myKalmanFilter[i] = new KalmanFilter(myKalmanFilterInitValue);
        myRefreshGcTimer();
    }

    public void clear()
    {
        mContainer.clear();
        // Filter i belongs to entry i, so the filters start afresh with the entries.
        for (int i = 0; i < mMaxDataCount; i++)
            myKalmanFilter[i] = new KalmanFilter(myKalmanFilterInitValue);
    }

    public void myRefreshGcTimer()
    {
        String myGCTimerString = "1000";
        if (myGCTimerString.equals("") || myGCTimerString == null)
        {
            myGCTimerString = "1000";
        }
        // The source string is fixed, so the interval is 1000 ms; the floor raises any value below
        // 1000 to 1000.
        myGCTimer = Integer.parseInt(myGCTimerString);
        if (myGCTimer < 1000)
            myGCTimer = 1000;
    }

    /**
     * In Kalman mode, a reading from an address not yet held is dropped when all 30 slots hold
     * live entries.
     */
    public void addContainer(BleScanResultData newData, boolean isUseKalman)
    {
        String key = newData.bdAddress;
        int index = 0;
        int mContainerSize = mContainer.size();
        boolean ismContainerAdd = true;

        switch (myBleMode)
        {
            case BLE_MODE_KALMAN_FILTER:
            case BLE_MODE_FILE_SAVE:
                for (index = 0; index < mContainerSize; index++)
                {
                    if (key.equals(mContainer.get(index).bdAddress))
                    {
                        if (isUseKalman)
                        {
                            // The filter paired with this slot smooths the reading, and path loss
                            // is computed from the smoothed value.
                            float filteredX = (float) myKalmanFilter[index].update(newData.rssi);
                            mContainer.get(index).rssi = filteredX;
                            mContainer.get(index).pathLoss = calcPathLoss(newData.txPower, filteredX);
                        } else
                        {
                            // Without the filter, the stored RSSI is the mean of the old and new
                            // values, so -70 and -80 give -75, while path loss uses the raw new
                            // reading.
                            mContainer.get(index).rssi = (newData.rssi + mContainer.get(index).rssi) / 2;
                            mContainer.get(index).pathLoss = calcPathLoss(newData.txPower, newData.rssi);

                            // The first merge seeds the running average with the new reading.
                            // Later merges halve toward it: an average of -70 and a reading of -80
                            // give -75 and a variance term of 25.
                            if (mContainer.get(index).count == 1)
                            {
                                mContainer.get(index).rssiAvg = newData.rssi;
                                mContainer.get(index).rssiVar = 0;
                                mContainer.get(index).count = 2;
                            } else
                            {
                                mContainer.get(index).rssiAvg = (mContainer.get(index).rssiAvg + newData.rssi) / 2.0;
                                mContainer.get(index).rssiVar = Math.pow(mContainer.get(index).rssiAvg - newData.rssi, 2);
                            }
                        }
                        // These fields are copied on both paths, so a matching entry that was
                        // marked not alive takes the new reading's isAlive.
                        mContainer.get(index).currentMiliSecond = newData.currentMiliSecond;
                        mContainer.get(index).name = newData.name;
                        mContainer.get(index).txPower = newData.txPower;
                        mContainer.get(index).isAlive = newData.isAlive;
                        ismContainerAdd = false;
                        break;
                    }
                }
                break;
            default:
                break;
        }

        // Only in Kalman mode are slots marked not alive reused for a new address.
        if (BLE_MODE_KALMAN_FILTER == myBleMode)
        {
            if (ismContainerAdd)
            {
                // Reuse the first entry that is no longer alive
                for (index = 0; index < mContainerSize; index++)
                {
                    if (mContainer.get(index).isAlive == false)
                    {
                        // A fresh filter keeps the previous device's history out of the new
                        // device's readings.
                        if (myKalmanFilter[index] != null)
                        {
                            myKalmanFilter[index] = new KalmanFilter(myKalmanFilterInitValue);
                        }
                        float filteredX = (float) myKalmanFilter[index].update(newData.rssi);
                        mContainer.get(index).bdAddress = newData.bdAddress;
                        mContainer.get(index).rssi = filteredX;
                        mContainer.get(index).currentMiliSecond = newData.currentMiliSecond;
                        mContainer.get(index).name = newData.name;
                        mContainer.get(index).txPower = newData.txPower;
                        // Unlike the merge path, a reused slot takes path loss as given in newData
                        // rather than computing it from the filtered RSSI.
                        mContainer.get(index).pathLoss = newData.pathLoss;
                        mContainer.get(index).isAlive = newData.isAlive;
                        ismContainerAdd = false;
                        break;
                    }
                }

                if (ismContainerAdd && mContainer.size() < mMaxDataCount)
                {
                    // newData itself is stored, not a copy, so later merges change the caller's
                    // object; its first RSSI is stored unfiltered.
                    mContainer.add(newData);
                }
            }
        } else
        {
            if (ismContainerAdd)
            {
                if (mContainer.size() < mMaxDataCount)
                {
                    mContainer.add(newData);
                }
            }

            Collections.sort(mContainer, myComparator);
        }
    }

    /**
     * In Kalman mode, returns a new list of the entries seen within myGCTimer ms whose RSSI is
     * below 32, ordered by path loss. The stored list keeps its own order, and nothing is removed
     * from it.
     */
    public ArrayList<BleScanResultData> removeContainerGC()
    {
        long currentMiliSecond = System.currentTimeMillis();
        int index = 0;
        int mContainerSize = mContainer.size();
        ArrayList<BleScanResultData> myRetList = new ArrayList<>();
        ArrayList<Integer> myRemoveList = new ArrayList<>();

        switch (myBleMode)
        {
            case BLE_MODE_ZONE_DETECT:
            case BLE_MODE_TRACKING:
                for (index = 0; index < mContainerSize; index++)
                {
                    BleScanResultData myResultData = mContainer.get(index);
                    if ((currentMiliSecond - myResultData.currentMiliSecond) > myGCTimer)
                    {
                        myRemoveList.add(index);
                    } else
                    {
                        if (myResultData.rssi < 32)
                        {
                            myRetList.add(myResultData);
                        }
                    }
                }

                mContainerSize = myRemoveList.size();
                for (index = 0; index < mContainerSize; index++)
                {
                    mContainer.remove(myRemoveList.get(index));
                }
                break;
            case BLE_MODE_KALMAN_FILTER:
            case BLE_MODE_FILE_SAVE:
                for (index = 0; index < mContainerSize; index++)
                {
                    BleScanResultData myResultData = mContainer.get(index);
                    if ((currentMiliSecond - myResultData.currentMiliSecond) > myGCTimer)
                    {
                        mContainer.get(index).isAlive = false;
                    } else
                    {
                        if (myResultData.rssi < 32)
                        {
                            myRetList.add(myResultData);
                        }
                    }
                }
                Collections.sort(myRetList, myComparator);
                break;
            default:
                break;
        }

        return myRetList;
    }

    /**
     * Path loss is txPower minus RSSI plus an antenna gain fixed at 0 here, so a txPower of -59
     * and an RSSI of -75 give 16.
     */
    public float calcPathLoss(float txPower, float rssi)
    {
        float retVal = 0;
        float myNodeTxAntGain = 0;
        String myTxAntGain = "0";
        if (myTxAntGain.equals(""))
        {
            myTxAntGain = "0";
        }
        myNodeTxAntGain = Float.parseFloat(myTxAntGain);
        retVal = txPower - rssi;
        retVal = retVal + myNodeTxAntGain;
        return retVal;
    }

    // Orders by ascending path loss
    public static Comparator<BleScanResultData> myComparator = new Comparator<BleScanResultData>()
    {
        // Lower path loss sorts first, so the entry with the least loss leads the list.
        public int compare(BleScanResultData lhs, BleScanResultData rhs)
        {
            return (lhs.pathLoss < rhs.pathLoss) ? -1 : (lhs.pathLoss > rhs.pathLoss) ? 1 : 0;
        }
    };
}
