/*
 * Adjusts the difficulty level from the fail counts of recent rounds, stored in shared preferences
 * beside the level (default 4). Determine reads four fail slots, then may move the level one step
 * and clear the slots; Save stores the level and writes failCount into the slot ring, using the
 * slot values that were read last.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.content.SharedPreferences;

public class LevelDeterminer {

    private static final String PREFS_NAME = "MyPrefsFile";
    private Context _context = null;

    /**
     * A value of -1 means the slot is empty; these fields keep the values last loaded by
     * GetLastFailsCount, or -1 if nothing has been loaded yet.
     */
    private int fail1Count=-1;
    private int fail2Count=-1;
    private int fail3Count=-1;
    private int fail4Count=-1;

    int failCount;
    int currentLevel;
    int storedLevel;

    public LevelDeterminer(Context context){

        this._context = context;
        storedLevel = GetCurrentLevel();
        currentLevel = storedLevel;
    }

    public int Determine(){

        // GetLastFailsCount must run before GetMinPlayedGameCount, because it loads the slot
        // fields that the latter counts. With three filled slots, a total of 0 to 5 fails (5 / 3 =
        // 1) raises the level, 21 or more (21 / 3 = 7) lowers it, and 6 to 20 keeps it.
        if(GetLastFailsCount() / 3 < 2 && GetMinPlayedGameCount() >= 3){
            ClearStoredFailCounts();
            ++currentLevel;
        }
        else if (GetLastFailsCount() / 3 > 6 && GetMinPlayedGameCount() >= 3){
            ClearStoredFailCounts();
           --currentLevel;
        }
        return currentLevel;
    }

    private int GetLastFailsCount(){

        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        fail1Count = settings.getInt("fail1", -1);
        fail2Count = settings.getInt("fail2", -1);
        fail3Count = settings.getInt("fail3", -1);
        fail4Count = settings.getInt("fail4", -1);

        int val1=fail1Count==-1?0:fail1Count;
        int val2=fail2Count==-1?0:fail2Count;
        int val3=fail3Count==-1?0:fail3Count;
        int val4=fail4Count==-1?0:fail4Count;

        return val1+val2+val3+val4;
    }

    private int GetMinPlayedGameCount(){

        int counter=0;
        if(fail1Count>-1)
            counter++;

        if(fail2Count>-1)
            counter++;

        if(fail3Count>-1)
            counter++;

        if(fail4Count>-1)
            counter++;

        return counter;
    }

    private int GetCurrentLevel(){

        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt("majorLevel", 4);
    }

    public boolean Save() {

        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A level is stored only if it is at least the one loaded at construction, so falling
        // below that level is not persisted.
        if(currentLevel >= storedLevel)
            editor.putInt("majorLevel", currentLevel);

        // Fills the first empty slot and empties the next one: after three saves, slots 1 to 3
        // hold results; the fourth save fills slot 4 and empties slot 1, so the ring keeps the
        // last three rounds.
        if (fail1Count == -1) {
            editor.putInt("fail1", failCount);
            editor.putInt("fail2", -1);

        } else if (fail2Count == -1) {

            editor.putInt("fail2", failCount);
            editor.putInt("fail3", -1);

        } else if (fail3Count == -1) {

            editor.putInt("fail3", failCount);
            editor.putInt("fail4",-1);

        } else if (fail4Count == -1) {
            editor.putInt("fail4", failCount);
            editor.putInt("fail1",-1);
        }
        return editor.commit();
    }

    private void ClearStoredFailCounts(){

        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("fail1", -1);
        editor.putInt("fail2", -1);
        editor.putInt("fail3", -1);
        editor.putInt("fail4", -1);
        editor.commit();
    }
}
