/*
 * Robolectric tests for the start screen: the music it starts, the intents its Play and level
 * buttons send, and the playlist chain in SingleMediaPlayer. The Play intent is handed to
 * FullscreenActivityTest's helpers, so the same intent is also shown to start a puzzle that can be
 * completed.
 */
package com.example.sena.coloredpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void registerMedia() {
        // Each sound reports 60 s, so none ends during a test unless that test sets a shorter
        // duration.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void launcherPlaysMusicAndPlayOpensAPuzzleToSolve() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SingleMediaPlayer player = SingleMediaPlayer.GetInstance();
        // The launcher music is the start track, playing and looping in mediaPlayerMeyve.
        assertEquals("start", splash.getResources().getResourceEntryName(shadowOf(player.mediaPlayerMeyve).getSourceResId()));
        assertTrue(player.mediaPlayerMeyve.isPlaying());
        assertTrue(player.mediaPlayerMeyve.isLooping());

        splash.findViewById(R.id.play).performClick();
        Intent play = shadowOf(splash).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), play.getComponent().getClassName());
        // Play sends no extras, so the puzzle picks its own level, which is 4 with nothing stored.
        assertNull(play.getExtras());

        FullscreenActivity puzzle = FullscreenActivityTest.start(play);
        assertEquals(4, puzzle.levelDeterminer.currentLevel);
        FullscreenActivityTest.assertBoardSize(puzzle, 4);
        FullscreenActivityTest.completePicture(puzzle);
        assertTrue(puzzle.puzzle.IsPuzzleCompleted());
    }

    @Test
    public void oneButtonPerLevelReachedOpensThatLevel() {
        FullscreenActivityTest.prefs().edit().putInt("majorLevel", 6).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        LinearLayout levels = splash.findViewById(R.id.levels);

        // The Play button, then levels 4, 5 and 6.
        assertEquals(4, levels.getChildCount());
        // Each label shows the level less 3: child 1 is level 4 and child 3 is level 6.
        assertEquals("Level   1", ((Button) levels.getChildAt(1)).getText().toString());
        assertEquals("Level   3", ((Button) levels.getChildAt(3)).getText().toString());

        // Child 2 is level 5, and its click passes 5 under the key "key".
        levels.getChildAt(2).performClick();
        Intent picked = shadowOf(splash).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals(5, picked.getIntExtra("key", 0));
    }

    @Test
    public void playlistPlaysTheNextTrackWhenTheCurrentOneEnds() throws InterruptedException {
        // Tracks last only 300 ms here, so the first track ends quickly.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        SingleMediaPlayer player = SingleMediaPlayer.GetInstance();
        MediaPlayer startTrack = player.mediaPlayerMeyve;
        // The playlist and position are set directly, so playNext starts from the first track.
        player.playlist = new ArrayList<>(Arrays.asList(R.raw.start, R.raw.mix));
        player.i = 0;

        player.playNext(splash);
        // The test polls on the wall clock, up to 100 waits of 50 ms, until the music player
        // changes. It does not move the looper clock.
        for (int wait = 0; wait < 100 && player.mediaPlayerMeyve == startTrack; wait++)
            Thread.sleep(50);
        MediaPlayer mix = player.mediaPlayerMeyve;
        // Play cancels the chain.
        player.Play(splash, "start");

        // The player captured after the switch holds the mix track.
        assertEquals("mix", splash.getResources().getResourceEntryName(shadowOf(mix).getSourceResId()));
    }
}
