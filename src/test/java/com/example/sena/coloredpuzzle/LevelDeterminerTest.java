/*
 * Robolectric tests for LevelDeterminer, which reads the fail slots fail1 to fail4 and majorLevel
 * from the game's preferences. storeSlots writes all four slots, with -1 marking an empty one.
 * determine builds a fresh LevelDeterminer and returns what Determine gives.
 */
package com.example.sena.coloredpuzzle;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelDeterminerTest {

    private static SharedPreferences storeSlots(int... fails) {
        SharedPreferences prefs = FullscreenActivityTest.prefs();
        prefs.edit().putInt("fail1", fails[0]).putInt("fail2", fails[1]).putInt("fail3", fails[2]).putInt("fail4", fails[3]).commit();
        return prefs;
    }

    private static int determine(int... fails) {
        storeSlots(fails);
        return new LevelDeterminer(RuntimeEnvironment.getApplication()).Determine();
    }

    @Test
    public void levelMovesOnlyAfterThreeSavedPuzzles() {
        // The level starts at 4 with nothing stored. Two saved puzzles move nothing. With three
        // saved, a total of 5 fails goes up, totals of 6 and 20 stay, and 21 goes down.
        assertEquals(4, determine(0, 0, -1, -1));
        assertEquals(5, determine(2, -1, 2, 1));
        // After the move up, slot fail1 reads empty.
        assertEquals(-1, FullscreenActivityTest.prefs().getInt("fail1", 0));
        assertEquals(4, determine(2, 2, 2, -1));
        assertEquals(4, determine(-1, 7, 7, 6));
        assertEquals(3, determine(7, -1, 7, 7));
        // After the move down, slot fail3 reads empty.
        assertEquals(-1, FullscreenActivityTest.prefs().getInt("fail3", 0));
    }

    @Test
    public void saveFillsTheFirstEmptySlotAndEmptiesTheNext() {
        SharedPreferences prefs = storeSlots(2, -1, 5, 4);
        LevelDeterminer levelDeterminer = new LevelDeterminer(RuntimeEnvironment.getApplication());
        levelDeterminer.Determine();
        levelDeterminer.failCount = 7;
        levelDeterminer.Save();
        // The fails go into fail2, the first empty slot, and fail3 is emptied for the next save.
        // fail4 is left as it was.
        assertEquals(7, prefs.getInt("fail2", 0));
        assertEquals(-1, prefs.getInt("fail3", 0));
        assertEquals(4, prefs.getInt("fail4", 0));

        storeSlots(1, 2, 3, -1);
        levelDeterminer.Determine();
        levelDeterminer.Save();
        // The slots wrap around: filling fail4 empties fail1.
        assertEquals(7, prefs.getInt("fail4", 0));
        assertEquals(-1, prefs.getInt("fail1", 0));
    }

    @Test
    public void aLowerLevelIsNotStored() {
        SharedPreferences prefs = FullscreenActivityTest.prefs();
        prefs.edit().putInt("majorLevel", 6).commit();
        LevelDeterminer levelDeterminer = new LevelDeterminer(RuntimeEnvironment.getApplication());
        // currentLevel starts from the stored majorLevel.
        assertEquals(6, levelDeterminer.currentLevel);

        levelDeterminer.currentLevel = 5;
        levelDeterminer.Save();
        // Only a higher level replaces the stored one.
        assertEquals(6, prefs.getInt("majorLevel", 0));

        levelDeterminer.currentLevel = 7;
        levelDeterminer.Save();
        assertEquals(7, prefs.getInt("majorLevel", 0));
    }
}
