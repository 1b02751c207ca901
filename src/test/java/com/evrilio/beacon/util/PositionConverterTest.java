/*
 * Checks that PositionConverter maps map coordinates to pixels on a 1000x2000 screen, scaled from
 * the largest beacon coordinates. Successive getUserScreenPos calls smooth the user's point and
 * clamp it to the frame, and a later getInstance call with a new beacon list rebuilds the mapping.
 */
package com.evrilio.beacon.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.evrilio.beacon.model.BeaconInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionConverterTest {

    @Test
    public void pointsFollowTheWorkedExampleAndTheUserIsSmoothedAndClamped() {
        // Screen 1000x2000 with beaconXMax 10 and beaconYMax 5, as in getBeaconScreenPos's comment.
        PositionConverter converter = PositionConverter.getInstance(new ArrayList<>(Arrays.asList(
                new BeaconInfo(0, 0, "A"), new BeaconInfo(10, 5, "B"))), 1000, 2000);
        assertEquals(new Point(450, 450), converter.getBeaconScreenPos(new BeaconInfo(5, 5, "C")));
        // The map origin lands lower on screen than (5,5): screen y falls as map y rises.
        assertEquals(new Point(100, 1150), converter.getBeaconScreenPos(new BeaconInfo(0, 0, "A")));

        // The first reading is far from the start (0,0), so it is taken as it is.
        assertEquals(new Point(450, 450), converter.getUserScreenPos(5, 5));
        // A move of 0.8 or less leaves the point where it is.
        assertEquals(new Point(450, 450), converter.getUserScreenPos(5.5, 5.5));
        // A far move takes the median of the last two readings, (6.5, 4.5): x 455+150-50, y 630+350+300
        // flipped to 720, less 200.
        assertEquals(new Point(555, 520), converter.getUserScreenPos(7.5, 3.5));
        // Far outside the frame the point is clamped to 80% of the width and 1% of the height.
        assertEquals(new Point(800, 20), converter.getUserScreenPos(30, 30));

        // A new map replaces the old one: with both maxima 5, (5,5) is the far corner.
        converter = PositionConverter.getInstance(new ArrayList<>(Arrays.asList(new BeaconInfo(5, 5, "D"))), 1000, 2000);
        // The maxima now come from the single new beacon, so the earlier 10 and 5 no longer apply.
        assertEquals(new Point(800, 100), converter.getBeaconScreenPos(new BeaconInfo(5, 5, "D")));
    }
}
