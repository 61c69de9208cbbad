/*
 * Robolectric tests that drive the puzzle screen as a player would. They seed the "MyPrefsFile"
 * preferences, start FullscreenActivity with or without a picked level, and move pieces by sending
 * drag events to the main layout. The helpers find the board as the main layout's last child and
 * the pieces column under R.id.scroll, and dropOnItsPlace works out from a piece's cells where the
 * finger must land. Timed steps, such as the 3 s wait for Next and the 60 s sound clips, are
 * reached by moving the main looper's clock forward, so each test runs in simulated time.
 */
package com.example.sena.coloredpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    /**
     * This is the full set of system UI flags the screen is expected to bring back. Tests clear
     * the decor view's flags to 0, then compare against this value to see whether immersive mode
     * returned.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Every data source reports a 60000 ms duration with no preparation delay, so each sound clip
     * runs exactly 60 s on the looper clock. The 58 s and 3 s waits in the name-clip test are
     * measured against that.
     */
    @Before
    public void registerMedia() {
        // Host set-up: Robolectric's MediaPlayer.create returns null for media it knows nothing of.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * These are the private preferences the game reads and writes. Tests seed majorLevel, score,
     * imageId and the fail slots fail1 to fail4 before a start and read them back afterwards.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the board and the
     * pieces column exist when this returns.
     */
    static FullscreenActivity start(Intent intent) {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        // The first ad is loaded 1 ms after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return activity;
    }

    /**
     * The intent has no extras, as the Play button sends it, so the level comes from what is
     * stored.
     */
    static FullscreenActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class));
    }

    static String text(FullscreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pieces not yet placed sit in this column. An accepted drop takes the piece out, so the child
     * count falls by one for each accepted drop.
     */
    static LinearLayout column(FullscreenActivity activity) {
        return activity.findViewById(R.id.scroll);
    }

    /**
     * This relies on the board being the last child added to the main layout. Any view added after
     * it would break every cell lookup.
     */
    static TableLayout board(FullscreenActivity activity) {
        FrameLayout main = activity.findViewById(R.id.activity_main);
        return (TableLayout) main.getChildAt(main.getChildCount() - 1);
    }

    /**
     * Rows are indexed by y and the cells within a row by x, matching the x and y of a shape's
     * points.
     */
    static ImageView cell(FullscreenActivity activity, int x, int y) {
        return (ImageView) ((TableRow) board(activity).getChildAt(y)).getChildAt(x);
    }

    /**
     * A piece view and its shape share an id. If no shape matches, the AssertionError names the
     * piece that has none.
     */
    static PointArrayList shapeOf(FullscreenActivity activity, View piece) {
        for (PointArrayList shape : activity.puzzle.pieces)
            if (shape.getId() == piece.getId())
                return shape;
        throw new AssertionError("no shape for piece " + piece.getId());
    }

    /**
     * Both directions are checked: n rows and n cells in each row, so the board is a square of
     * side n.
     */
    static void assertBoardSize(FullscreenActivity activity, int n) {
        assertEquals(n, board(activity).getChildCount());
        for (int y = 0; y < n; y++)
            assertEquals(n, ((TableRow) board(activity).getChildAt(y)).getChildCount());
    }

    /** A drag of the piece from the column that ends with the finger at (x, y) of the main layout. */
    static void drag(FullscreenActivity activity, View piece, float x, float y) {
        // The events go to the main layout, which dispatches them down its view tree. The piece
        // rides along as the local state, so the drop handler knows what is being moved.
        View main = activity.findViewById(R.id.activity_main);
        ClipData data = ClipData.newPlainText("", "");
        main.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, 0, 0, 0, 0, 0, piece, data.getDescription(), null, null, null, false));
        // The value returned for ACTION_DROP tells whether the drop was handled. It is passed on
        // as the result of ACTION_DRAG_ENDED, as a real drag would report it.
        boolean dropped = main.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, piece, data.getDescription(), data, null, null, false));
        main.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, x, y, 0, 0, 0, piece, data.getDescription(), null, null, null, dropped));
    }

    /** Drops the piece with the finger where the game expects it for the piece's own place. */
    static void dropOnItsPlace(FullscreenActivity activity, View piece) {
        // The bounding box of the piece's cells gives its middle. minX and minY start at
        // Integer.MAX_VALUE and maxX and maxY at 0, so the first point sets all four.
        PointArrayList shape = shapeOf(activity, piece);
        int minX = Integer.MAX_VALUE, maxX = 0, minY = Integer.MAX_VALUE, maxY = 0;
        for (Point p : shape) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        int[] table = new int[2];
        board(activity).getLocationInWindow(table);
        int w = activity.puzzle.chunkWidth, h = activity.puzzle.chunkHeight;
        // The finger stands 50 px below the drag shadow, which is held by its middle.
        float x = table[0] + w + (minX + maxX) / 2 * w;
        float y = table[1] + 50 + 2 * h + (minY + maxY) / 2 * h;
        drag(activity, piece, x, y);
    }

    static void completePicture(FullscreenActivity activity) {
        // The pieces are copied out first because each accepted drop removes a piece from the
        // column. Walking the column's children while dropping would skip pieces.
        ArrayList<View> pieces = new ArrayList<>();
        for (int i = 0; i < column(activity).getChildCount(); i++)
            pieces.add(column(activity).getChildAt(i));
        for (View piece : pieces)
            dropOnItsPlace(activity, piece);
    }

    @Test
    public void playWithoutExtrasStartsAtStoredLevel() {
        // The stored majorLevel 5 shows as Level 2, the same offset of 3 the splash buttons use.
        // The stored score shows as is, and the board is 5 by 5.
        prefs().edit().putInt("majorLevel", 5).putInt("score", 70).commit();
        FullscreenActivity activity = start();

        assertEquals("Level   2", text(activity, R.id.level));
        assertEquals("Score   70", text(activity, R.id.score));
        assertBoardSize(activity, 5);
        // Every piece of the new puzzle starts in the column, and Next stays hidden until the
        // picture is done.
        assertEquals(activity.puzzle.pieces.size(), column(activity).getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void pickedLevelKeepsItsSizeUntilNext() {
        // With the first slot taken by this puzzle's save, three easy puzzles will be stored.
        prefs().edit().putInt("fail3", 0).putInt("fail4", 0).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class).putExtra("key", 6);
        FullscreenActivity activity = start(intent);

        assertEquals("Level   3", text(activity, R.id.level));
        assertBoardSize(activity, 6);
        completePicture(activity);
        assertEquals(6, prefs().getInt("majorLevel", 0));
        // Next only becomes visible after 3 s, so the clock is moved forward before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.next).performClick();
        assertEquals("Level   4", text(activity, R.id.level));
        assertBoardSize(activity, 7);
    }

    @Test
    public void pieceDroppedOnItsPlaceIsAccepted() {
        FullscreenActivity activity = start();
        View piece = column(activity).getChildAt(0);
        PointArrayList shape = shapeOf(activity, piece);
        Point cell = shape.get(0);
        // Before the drop, the target cell shows only a plain color.
        assertTrue(cell(activity, cell.x, cell.y).getBackground() instanceof ColorDrawable);

        dropOnItsPlace(activity, piece);

        assertNull(piece.getParent());
        assertEquals(activity.puzzle.pieces.size() - 1, column(activity).getChildCount());
        // After the drop, each cell the shape covers shows a picture slice instead.
        for (Point p : shape)
            assertTrue(cell(activity, p.x, p.y).getBackground() instanceof BitmapDrawable);
        // Each placed piece is worth 40, and the new score is written to the preferences at once.
        assertEquals("Score   40", text(activity, R.id.score));
        assertEquals(40, prefs().getInt("score", 0));
        assertTrue(SingleMediaPlayer.GetInstance().mediaPlayerSuccess.isPlaying());
        // A correct drop adds no fail.
        assertEquals(0, activity.levelDeterminer.failCount);
    }

    @Test
    public void pieceDroppedElsewhereStaysInTheColumn() {
        FullscreenActivity activity = start();
        View piece = column(activity).getChildAt(0);

        // Point (0, 0) of the main layout lies away from the board, so the drop is refused.
        drag(activity, piece, 0, 0);

        assertSame(column(activity), piece.getParent());
        assertEquals(View.VISIBLE, piece.getVisibility());
        // A refused drop counts one fail and plays the fail sound. It leaves the score unchanged,
        // and the score is never written.
        assertEquals(1, activity.levelDeterminer.failCount);
        assertTrue(SingleMediaPlayer.GetInstance().mediaPlayerFail.isPlaying());
        assertEquals("Score   0", text(activity, R.id.score));
        assertFalse(prefs().contains("score"));
    }

    @Test
    public void completedPictureIsSavedAndCelebrated() {
        FullscreenActivity activity = start();
        int pieces = activity.puzzle.pieces.size();
        // One refused drop comes first, so the fail count saved below is 1.
        drag(activity, column(activity).getChildAt(0), 0, 0);
        completePicture(activity);

        assertEquals(0, column(activity).getChildCount());
        assertTrue(activity.puzzle.IsPuzzleCompleted());
        // With nothing stored, the level is 4 and the picture is 40. This puzzle's fails go to the
        // first slot, and the score is 40 for each piece.
        assertEquals(4, prefs().getInt("majorLevel", 0));
        assertEquals(pieces * 40, prefs().getInt("score", 0));
        assertEquals(40, prefs().getInt("imageId", 0));
        assertEquals(1, prefs().getInt("fail1", -1));

        SingleMediaPlayer player = SingleMediaPlayer.GetInstance();
        // The name clip for picture 40 plays while the music, held in mediaPlayerMeyve, is paused.
        assertEquals("apple", activity.getResources().getResourceEntryName(shadowOf(player.mediaPlayerFruit).getSourceResId()));
        assertTrue(player.mediaPlayerFruit.isPlaying());
        assertFalse(player.mediaPlayerMeyve.isPlaying());
        FrameLayout rain = activity.findViewById(R.id.group_emoji_container);
        // The emoji rain has added its views to the container.
        assertTrue(rain.getChildCount() > 0);

        // Picture 40 is no seventh picture: no interstitial puts the cleared flags back.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        // Next appears only after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void aNameClipSaidBeforeTheLastOneEndsLeavesBothToFinish() {
        FullscreenActivity activity = start();
        SingleMediaPlayer player = SingleMediaPlayer.GetInstance();
        completePicture(activity);
        MediaPlayer first = player.mediaPlayerFruit;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        completePicture(activity);
        // The second clip starts about 3 s after the first. Both last 60 s, so 58 s more puts the
        // clock past the first clip's end but before the second's.
        MediaPlayer second = player.mediaPlayerFruit;

        // The first clip ends: it is released, the music plays on and the second clip goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(second.isPlaying());
        assertTrue(player.mediaPlayerMeyve.isPlaying());
        int position = player.mediaPlayerMeyve.getCurrentPosition();

        // The second clip found the music paused, so its end does not move the music back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        // The position grows by exactly the 3 s waited, so the music played straight through the
        // second clip's end.
        assertEquals(position + 3000, player.mediaPlayerMeyve.getCurrentPosition());
    }

    @Test
    public void piecesOfALevelThreeBoardHangTogether() {
        // 21 fails in three saved puzzles take level 4 down to 3 on Next.
        prefs().edit().putInt("fail1", 11).putInt("fail2", 10).commit();
        FullscreenActivity activity = start();
        completePicture(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.next).performClick();
        assertBoardSize(activity, 3);

        // Fifty cuttings of the same 3 by 3 board are checked. Each new cutting is made by init
        // followed by CreatePuzzleShapes, in the order the test calls them.
        for (int run = 0; run < 50; run++) {
            for (PointArrayList piece : activity.puzzle.pieces) {
                // Every cell of a piece is reached from its first cell through edge neighbours.
                Set<Point> reached = new HashSet<>();
                ArrayList<Point> next = new ArrayList<>();
                next.add(piece.get(0));
                // This is a depth-first walk. The last point is taken from next, and each point
                // reached for the first time adds the piece's cells one step away in x or y.
                while (!next.isEmpty()) {
                    Point p = next.remove(next.size() - 1);
                    if (reached.add(p))
                        for (Point q : piece)
                            if (Math.abs(q.x - p.x) + Math.abs(q.y - p.y) == 1)
                                next.add(q);
                }
                // Point compares by x and y, so the sets are equal only if the walk reached every
                // cell of the piece. The piece's text serves as the failure message.
                assertEquals(piece.toString(), new HashSet<>(piece), reached);
            }
            activity.puzzle.init();
            activity.puzzle.CreatePuzzleShapes();
        }
    }

    @Test
    public void seventhPictureShowsTheInterstitial() {
        prefs().edit().putInt("imageId", 41).commit();
        FullscreenActivity activity = start();
        // A start moves on to the picture after the stored one, from 41 to 42.
        assertEquals(42, ImageLoader.currentImageId);
        completePicture(activity);
        InterstitialAd shownAd = activity.adManager.getAd();
        // The ad loaded at start is ready to show once the picture is complete.
        assertTrue(shownAd.isLoaded());

        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // Next shows after 3 s, and the interstitial 1 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));

        // Closing the ad set the immersive flags again and loaded a new ad.
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        // The InterstitialAd used here marks an ad as not loaded when shown and calls onAdClosed
        // at once. These checks therefore see the screen's own close handling: a new ad object,
        // already loaded.
        assertFalse(shownAd.isLoaded());
        assertNotSame(shownAd, activity.adManager.getAd());
        assertTrue(activity.adManager.getAd().isLoaded());
    }

    @Test
    public void nextShowsTheFollowingPictureAtTheDeterminedLevel() {
        // Two puzzles with one fail each are stored, and picture 100 comes next.
        prefs().edit().putInt("fail1", 1).putInt("fail2", 1).putInt("imageId", 99).commit();
        FullscreenActivity activity = start();
        // Start moves from the stored 99 to picture 100, and level 4 shows as Level 1.
        assertEquals(100, ImageLoader.currentImageId);
        assertEquals("Level   1", text(activity, R.id.level));
        completePicture(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.next).performClick();

        // The third saved puzzle makes two fails in three: the level goes up, the picture wraps.
        assertEquals(40, ImageLoader.currentImageId);
        assertEquals("Level   2", text(activity, R.id.level));
        // The new puzzle is built at the new level: a 5 by 5 board, all pieces in the column, and
        // Next hidden.
        assertBoardSize(activity, 5);
        assertEquals(activity.puzzle.pieces.size(), column(activity).getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        // Slot fail1 reads -1 after the move, as LevelDeterminerTest also expects.
        assertEquals(-1, prefs().getInt("fail1", 0));
    }

    @Test
    public void homeBackAndBackgroundTap() {
        FullscreenActivity activity = start();

        activity.findViewById(R.id.home).performClick();
        // Home opens the start screen but keeps this activity alive.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), home.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // A tap on the background brings back the immersive flags cleared just above.
        activity.findViewById(R.id.activity_main).performClick();
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());

        // Back also opens the start screen, and it finishes this activity.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
