/*
 * Keeps a score in app-private SharedPreferences under the key "score". The constructor loads it
 * into currentScore, with 0 when none is stored, and Save writes currentScore back.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.content.SharedPreferences;

public class ScoreDeterminer {

    int currentScore;
    private static final String PREFS_NAME = "MyPrefsFile";
    private Context _context = null;
    public ScoreDeterminer(Context context) {
        this._context = context;
        // Loaded once, so later changes to the stored value are not seen by this instance.
        currentScore = Get();
    }

    private int Get() {
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int score = settings.getInt("score", 0);

        return score;
    }

    public boolean Save(){
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("score", currentScore);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }
}
