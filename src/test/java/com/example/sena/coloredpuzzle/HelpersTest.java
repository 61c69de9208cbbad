/*
 * Robolectric tests for the sound helper MediaPlayerEx, the balloon animation and the toast
 * helper. Every MediaPlayer built during a test is collected in created through the shadow's
 * create listener, so a test can find a sound by its raw resource name or take the last one built.
 * Start runs in set-up, and the tests take the last player built there as the music.
 */
package com.example.sena.coloredpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    Application app;
    /**
     * The create listener fills this list in build order, so the most recent player is always at
     * the end.
     */
    List<MediaPlayer> created = new ArrayList<>();
    MediaPlayerEx mediaPlayerEx;

    @Before
    public void startMediaPlayerEx() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        // This fixes the picture before any SayName call. The first test expects the clip for this
        // picture to be watermelon.
        ImageLoader.currentImageId = 43;
        mediaPlayerEx = new MediaPlayerEx(app, app.getResources());
        mediaPlayerEx.Start();
    }

    @Test
    public void mediaPlayerExPlaysTheSoundsItNames() {
        mediaPlayerEx.Success();
        mediaPlayerEx.Fail();
        mediaPlayerEx.Clap();
        // The map is keyed by raw resource entry name, so each expected sound is found whatever
        // order the players were built in.
        Map<String, MediaPlayer> players = new HashMap<>();
        for (MediaPlayer player : created)
            players.put(app.getResources().getResourceEntryName(shadowOf(player).getSourceResId()), player);
        for (String sound : new String[] {"start", "success", "fail", "clap"})
            assertTrue(sound, players.get(sound).isPlaying());

        mediaPlayerEx.SayName();
        MediaPlayer name = created.get(created.size() - 1);
        assertEquals("watermelon", app.getResources().getResourceEntryName(shadowOf(name).getSourceResId()));
        assertTrue(name.isPlaying());
        // The music and the success sound pause while the name is said.
        assertFalse(players.get("start").isPlaying());
        assertFalse(players.get("success").isPlaying());
    }

    @Test
    public void mediaPlayerExVolumeUpStopsAtFullGain() {
        ShadowMediaPlayer music = shadowOf(created.get(created.size() - 1));

        mediaPlayerEx.setVolumeUp();
        // After one step up, the left volume is expected to be 1.0, which is full gain.
        assertEquals(1f, music.getLeftVolume(), 0.001f);
    }

    @Test
    public void mediaPlayerExNameAfterMuteKeepsTheMusicPausedAndDestroyNeedsNoPlaylist() {
        MediaPlayer music = created.get(created.size() - 1);

        MediaPlayerEx.Mute();
        mediaPlayerEx.SayName();
        // 61 s is past the 60 s clip, so the clip has ended. After a mute, its end must leave the
        // music paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(music.isPlaying());

        // No playlist was ever started, so there is no timer to cancel.
        mediaPlayerEx.Destroy();
    }

    @Test
    public void balloonAndMessageUseTheirResources() {
        FrameLayout layout = new FrameLayout(app);
        // The layout should receive one balloon view, with a background and a running animation.
        new BalloonAnimation(app, 1, layout).StartBalloonAnimation();
        assertEquals(1, layout.getChildCount());
        assertNotNull(layout.getChildAt(0).getBackground());
        assertNotNull(layout.getChildAt(0).getAnimation());

        MessageHelper.DisplayMessage(app, "Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }
}
