package com.example.sena.coloredpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void mediaPlayerExPlaysTheSoundsItNames() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        ImageLoader.currentImageId = 43;

        MediaPlayerEx mediaPlayerEx = new MediaPlayerEx(app, app.getResources());
        mediaPlayerEx.Start();
        mediaPlayerEx.Success();
        mediaPlayerEx.Fail();
        mediaPlayerEx.Clap();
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
    public void balloonAndMessageUseTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout layout = new FrameLayout(app);
        new BalloonAnimation(app, 1, layout).StartBalloonAnimation();
        assertEquals(1, layout.getChildCount());
        assertNotNull(layout.getChildAt(0).getBackground());
        assertNotNull(layout.getChildAt(0).getAnimation());

        MessageHelper.DisplayMessage(app, "Well done");
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
    }
}
