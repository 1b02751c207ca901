/*
 * Converts beacon grid coordinates and a user's estimated position into screen pixels. One shared
 * instance holds a copy of the beacon list, the largest beacon coordinates and the screen size,
 * and getInstance refreshes all of these on every call. Both position methods read these values,
 * so the list and size must be set before either is used. User readings go through a two-sample
 * queue per axis, and the drawn point moves only when a new reading lands more than DISTANCE from
 * the last kept point; the result is then clamped to a box on the screen.
 */
package com.evrilio.beacon.util;

import android.graphics.Point;

import com.evrilio.beacon.model.BeaconInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class PositionConverter {

    private final String TAG = PositionConverter.class.getSimpleName();

    private static PositionConverter mPosConvertSingleton = new PositionConverter();

    /**
     * Holds its own copy of the caller's list, so the caller can later add or remove entries in
     * its list without changing this one.
     */
    private ArrayList<BeaconInfo> myAddressMapList = new ArrayList<BeaconInfo>();

    /**
     * Holds the latest readings, at most QUEUE_SIZE per axis, because getUserScreenPos trims each
     * queue right after adding to it.
     */
    private Queue<Double> outXQueue = new LinkedList<>();
    private Queue<Double> outYQueue = new LinkedList<>();

    /**
     * Last accepted user position, in beacon units. Because it starts at the origin, the first
     * reading more than 0.8 from (0,0) is taken.
     */
    private double pastX=0;
    private double pastY=0;

    private static int QUEUE_SIZE = 2;
    private static double DISTANCE = 0.8;

    private int screenWidth = 0;
    private int screenHeight = 0;

    private int userXmin =0;
    private int userXmax =0;
    private int userYmin =0;
    private int userYmax =0;

    /**
     * One scale for both axes, the larger of beaconXMax and beaconYMax, so the map keeps its
     * aspect ratio.
     */
    private int beaconTotalMax = 0;
    private int beaconXMax = 0;
    private int beaconYMax = 0;
    public boolean wasted = false;

    /**
     * @return PositionConverter's single instance.
     */
    public static PositionConverter getInstance(ArrayList<BeaconInfo> addressMapList, int width, int height) {
        if (mPosConvertSingleton == null)
            mPosConvertSingleton = new PositionConverter();

        // Every call replaces the list and the screen size on the one shared instance.
        mPosConvertSingleton.setBtAddressMap(addressMapList);
        mPosConvertSingleton.setScreenWidthHeight(width, height);

        return mPosConvertSingleton;
    }

    private PositionConverter() {}

    /**
     * Each call replaces the beacons held, and the maxima are worked out from the new ones.
     */
    public void setBtAddressMap(ArrayList<BeaconInfo> addressMapList) {
        myAddressMapList.clear();
        myAddressMapList.addAll(addressMapList);
        beaconXMax = 0;
        beaconYMax = 0;
        for (BeaconInfo info : myAddressMapList) {
            if (info.posX > beaconXMax) beaconXMax = info.posX;
            if (info.posY > beaconYMax) beaconYMax = info.posY;
            // This is set only inside the loop. With an empty list, beaconTotalMax keeps its old
            // value while beaconXMax and beaconYMax go back to 0.
            beaconTotalMax = (beaconXMax > beaconYMax ? beaconXMax : beaconYMax);
        }

    }

    private void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        // Clamp box: from 1% to 80% of each axis. For example, a width of 1000 gives a range of 10
        // to 800.
        userXmin = (int)((float)screenWidth*0.01f);
        userYmin = (int)((float)screenHeight*0.01f);
        userXmax = (int)((float)screenWidth*0.8);
        userYmax = (int)((float)screenHeight*0.8);
    }

    public Point getBeaconScreenPos(BeaconInfo info) {
        Point outPoint = new Point();
        int wastedWidth = (int)((float)screenWidth*0.7f);
        int wastedHeight = (int)((float)screenHeight*0.7f);

        // Example: on a 1000x2000 screen with maxima x=10, y=5 (total 10), the beacon (5,5) gives
        // 350,700. Centring adds 0,350, the margin adds 150,300, the flip gives y=650, and the
        // final shift yields (450,450).
        outPoint.x = (int)(((float)info.posX/(float)beaconTotalMax)*wastedWidth);
        outPoint.y = (int)(((float)info.posY/(float)beaconTotalMax)*wastedHeight);

        // Centres the shorter axis by adding half of its unused share of the 70% area. The
        // compound += casts the float sum back to int.
        outPoint.x += ((int)(((float)1-((float)beaconXMax/(float)beaconTotalMax))*wastedWidth))/2f;
        outPoint.y += ((int)(((float)1-((float)beaconYMax/(float)beaconTotalMax))*wastedHeight))/2f;

        outPoint.x += (int)((float)screenWidth*0.15f);
        outPoint.y += (int)((float)screenHeight*0.15f);

        // Screen y grows downward, so the value is flipped to draw larger beacon y higher up.
        outPoint.y = screenHeight - outPoint.y;

        outPoint.x -= ((int)(screenWidth*0.05f));
        outPoint.y -= ((int)(screenHeight*0.1f));

        return outPoint;
    }

    /**
     * @param userX distanceX
     * @param userY distanceY
     * @return userPosition screenX, screenY
     */
    public Point getUserScreenPos(double userX, double userY) {

        //calculate Distance middle data
        outXQueue.offer(userX);
        outYQueue.offer(userY);

        // Checking only the Y queue is enough, since both queues are always added to and trimmed
        // together.
        if(outYQueue.size() > QUEUE_SIZE) {
            outXQueue.remove();
            outYQueue.remove();
        }

        HNBSDKLogWrapper.d(TAG,
                String.format("userX:%f, userY:%f, currentX:%f, currentY:%f",
                        userX, userY,
                        pastX, pastY));

        // Compares the raw reading with the kept point. Small moves leave the point unchanged,
        // while a large one jumps it to the queue median, e.g. readings 2.0 and 3.0 give 2.5.
        if(isGoFar(userX, userY, pastX, pastY)) {
            HNBSDKLogWrapper.d(TAG, "isGoFar true");
            pastX = getQueueMedianValueX();
            pastY = getQueueMedianValueY();
        } else {
            HNBSDKLogWrapper.d(TAG, "isGoFar false");
        }

        Point outPoint = new Point();
        int wastedWidth = (int)((float)screenWidth*0.7f);
        int wastedHeight = (int)((float)screenHeight*0.7f);

        // Uses the same mapping as getBeaconScreenPos, applied to the kept point instead of a
        // beacon.
        outPoint.x = (int)(pastX/(float)beaconTotalMax*wastedWidth);
        outPoint.y = (int)(pastY/(float)beaconTotalMax*wastedHeight);

        outPoint.x += (int)(((float)1-((float)beaconXMax/(float)beaconTotalMax))*wastedWidth)/2f;
        outPoint.y += (int)(((float)1-((float)beaconYMax/(float)beaconTotalMax))*wastedHeight)/2f;

        outPoint.x += (int)(screenWidth*0.15f);
        outPoint.y += (int)(screenHeight*0.15f);

        outPoint.y = screenHeight - outPoint.y;

        outPoint.x -= (int)(screenWidth*0.05f);
        outPoint.y -= (int)(screenHeight*0.1f);

        checkScreenBorder(outPoint);

        //return point
        HNBSDKLogWrapper.d(TAG, "X:" + outPoint.x + " Y:" + outPoint.y);
        return outPoint;
    }

    //get median value of x array
    private double getQueueMedianValueX() {

        Double[] numArray = outXQueue.toArray(new Double[outXQueue.size()]);

        Arrays.sort(numArray);

        double medianNum;
        // An even count averages the two middle values. The queue is never empty here, since a
        // value is added before this runs.
        if (numArray.length % 2 == 0)
            medianNum = ((double)numArray[numArray.length/2] + (double)numArray[numArray.length/2 - 1])/2;
        else
            medianNum = (double) numArray[numArray.length/2];

        return medianNum;
    }

    //get median value of y array
    private double getQueueMedianValueY() {

        Double[] numArray = outYQueue.toArray(new Double[outYQueue.size()]);

        Arrays.sort(numArray);

        double medianNum;
        if (numArray.length % 2 == 0)
            medianNum = ((double)numArray[numArray.length/2] + (double)numArray[numArray.length/2 - 1])/2;
        else
            medianNum = (double) numArray[numArray.length/2];

        return medianNum;
    }

    //check is far
    private boolean isGoFar(double userX, double userY, double pastX, double pastY) {
        return getDistance(userX, userY, pastX, pastY) > DISTANCE;
    }

    //get euclidean distance
    public double getDistance(double userX, double userY, double pastX, double pastY) {
        double dx = userX - pastX;
        double dy = userY - pastY;
        return Math.sqrt((dx*dx) + (dy*dy));
    }

    //check screen border
    public void checkScreenBorder(Point outPoint) {
        // Changes the given Point in place, pulling each coordinate to the nearer edge of the box.
        if(outPoint.x < userXmin) outPoint.x = userXmin;
        else if( outPoint.x > userXmax) outPoint.x = userXmax;

        if(outPoint.y < userYmin) outPoint.y = userYmin;
        else if(outPoint.y > userYmax) outPoint.y = userYmax;

    }
}
