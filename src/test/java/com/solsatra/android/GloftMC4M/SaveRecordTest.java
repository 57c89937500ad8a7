/*
 * Checks how GameSettings handles the MC4M record. A stored record of the wrong length makes
 * loadStorage write a fresh 19-byte record and flag a first run. Saving slot values then keeps the
 * highest level in one byte and the latest level in another, and loadAgeSettings restores the slot
 * and the latest level.
 */
package com.solsatra.android.GloftMC4M;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The 19-byte "MC4M" record: settings and progress per difficulty slot. */
@RunWith(GameTestRunner.class)
public class SaveRecordTest {
    @Test
    public void aRecordOfAnotherLengthStartsOverAndTheBestLevelOnlyRises() {
        javax.microedition.midlet.d.brv = Robolectric.buildActivity(Activity.class).setup().get();
        // Ten bytes is not the record's 19-byte length, so loading must treat this record as
        // unusable and rebuild it.
        GLLib.rmsWrite("MC4M", new byte[10]);
        // Cleared first, so the assertion below shows that loadStorage set it.
        ScreenController.firstRun = false;
        GameSettings.loadStorage();
        assertTrue(ScreenController.firstRun);
        byte[] record = GLLib.rmsRead("MC4M");
        assertEquals(19, record.length);
        assertEquals(1, record[12]);
        assertEquals(1, record[13]);

        // Level 4 and then level 2 are saved for slot 1: byte 6 should still hold 4 after the
        // second save, while byte 9 follows it to 2.
        GameSettings.slotIndex = 1;
        ScreenController.currentLevel = 4;
        GameSettings.saveSlotValues(true);
        ScreenController.currentLevel = 2;
        GameSettings.saveSlotValues(true);
        record = GLLib.rmsRead("MC4M");
        assertEquals(2, record[9]);
        assertEquals(4, record[6]);
        assertEquals(1, record[11]);
        // Reading the record back gives the level saved last, not the highest one.
        GameSettings.loadAgeSettings(true);
        assertEquals(1, GameSettings.slotIndex);
        assertEquals(2, ScreenController.currentLevel);
    }
}
