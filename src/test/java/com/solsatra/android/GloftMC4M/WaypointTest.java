/*
 * Checks Waypoint's static table. loadWaypoint reads a short record into the next free slot,
 * shifting x and y left by 8, and findById returns the first entry with a matching id. clearAll
 * empties the table, and the @After method calls it so that no test sees another test's waypoints.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class WaypointTest {
    @After
    public void clear() {
        Waypoint.clearAll();
    }

    private static short[] record(int id, int x, int y) {
        // Index 1 is the id and indexes 2 and 3 are x and y; index 5 becomes nextId and index 12
        // becomes linkA. For example, x 10 becomes 2560 and y -3 becomes -768.
        return new short[] {93, (short) id, (short) x, (short) y, 2, 7, 1, 0, 3, 4, 5, 0, 8, 9};
    }

    @Test
    public void loadShiftsCoordinatesAndFindsById() {
        Waypoint.loadWaypoint(record(12, 10, -3));
        Waypoint w = Waypoint.findById(12);
        assertEquals(2560, w.posX);
        assertEquals(-768, w.posY);
        assertEquals(7, w.nextId);
        assertEquals(8, w.linkA);
        assertNull(Waypoint.findById(13));
    }

    @Test
    public void tableHoldsFiveHundredAndTheFirstMatchWins() {
        // The 501 loads alternate ids 0 and 1. The count stops at 500, and the first entry with id
        // 1 sits in slot 1.
        for (int i = 0; i < 501; i++) {
            Waypoint.loadWaypoint(record(i % 2, i, 0));
        }
        assertEquals(500, Waypoint.count);
        assertSame(Waypoint.waypoints[1], Waypoint.findById(1));
        Waypoint.clearAll();
        assertNull(Waypoint.findById(0));
    }
}
