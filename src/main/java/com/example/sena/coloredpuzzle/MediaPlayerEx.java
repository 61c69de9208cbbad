/*
 * Plays the game's sounds through Android MediaPlayer objects: one static looping background
 * player, shared by every instance and by the static Mute and Resume, plus one player each for
 * success, fail, clap and a spoken name. Start replaces the background loop. Mute and Resume pause
 * it and continue it from a saved position. SayName pauses it, plays the sound that GetRawIdByName
 * picks for the current image, and resumes it when that sound completes. playNext chains playlist
 * tracks through the static timer, and Destroy releases the players, leaving the background null
 * until Start runs again.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerEx {

    private Context _context;
    private Resources _resources;
    /**
     * Static, so a Start on one instance replaces and releases the loop that another instance
     * started, and Mute and Resume act on whichever loop was created last.
     */
    private static MediaPlayer mp = null;
    private MediaPlayer mpsuc = null;
    private MediaPlayer mpfail = null;
    private MediaPlayer mpClap = null;
    private MediaPlayer mpFruit = null;
    /**
     * Shared by playNext, which schedules on it, and by Mute and Destroy, which cancel it; a
     * cancelled java.util.Timer rejects new tasks, so playNext needs a fresh Timer here after
     * either of those.
     */
    static Timer timer;
    /**
     * Index in playlist of the track now playing; playNext increments it before reading, and sets
     * it to -1 after the last entry so the next read is index 0.
     */
    int i = 0;
    ArrayList<Integer> playlist;
    int maxVolume = 50;
    /**
     * A position on a 0 to maxVolume - 1 scale, not a gain; only setVolumeUp and setVolumeDown
     * turn it into one, and Start does not apply it, so a new loop plays at the player's default
     * full gain until one of them runs.
     */
    int currVolume = 30;
    /**
     * Background position in milliseconds, saved by SayName and read by its completion listener.
     */
    int length = 0;
    /**
     * Position in milliseconds saved by Mute and used by Resume; kept apart from length, so a
     * name's pause and a mute do not overwrite each other's position.
     */
    static int muteLength = 0;
    /**
     * Set when SayName pauses a playing background, so that the name's end resumes it.
     */
    boolean resumeAfterName = false;

    /**
     * Held in a field so that SayName's completion listener can restore the volume with the same
     * manager.
     */
    AudioManager mAudioManager;


    /**
     * The effect players are created once here and reused on every call, while the background
     * player is created only by Start.
     */
    public MediaPlayerEx(Context context, Resources resources) {
        this._context = context;
        this._resources = resources;
        mpsuc = MediaPlayer.create(context, R.raw.success);
        mpfail = MediaPlayer.create(context, R.raw.fail);
        mpClap = MediaPlayer.create(context, R.raw.clap);
        mpFruit = MediaPlayer.create(context, R.raw.orange);

        // Full gain on both the left and right channels.
        mpClap.setVolume(1f, 1f);
    }

    public void Meyve() {
        }
    public void Start()
    {
        // Stops and releases the previous background player before it is replaced, so two loops
        // never play at once.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
        }
        mp = MediaPlayer.create(_context, R.raw.start);
        // Looping is set after start, but it is checked when the track reaches its end, so the
        // first pass already loops.
        mp.start();
        mp.setLooping(true);
    }


    /**
     * Uses the single player built in the constructor: a call while it is still playing has no
     * effect, and a call after it finished plays it again from the start.
     */
    public void Success()
    {
        if(mpsuc != null)
            mpsuc.start();
    }

    /**
     * Like Success: a repeat call while the sound plays does nothing.
     */
    public void Fail()
    {
        if(mpfail != null)
            mpfail.start();
    }

    /**
     * Like Success: a repeat call while the sound plays does nothing.
     */
    public void Clap()
    {
        if(mpClap != null)
            mpClap.start();
    }

    /**
     * Expects playlist and timer to be set and mp to be playing the track at index i. The task
     * runs on the timer's own thread.
     */
    public void playNext()
    {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The finished track's player is released before mp is replaced with the next one.
                mp.release();
                mp = MediaPlayer.create(_context, playlist.get(++i));
                mp.start();
                // After the last entry i becomes -1, and the next check is then true for any
                // non-empty list; before the last entry it is also true. The chain therefore never
                // stops on its own, and only cancelling the timer ends it. With three tracks and i
                // at 0, the tasks play 1, then 2 with a wrap to -1, then 0, and so on.
                if(playlist.size() == i + 1)
                    i = -1;
                if(playlist.size() > i + 1)
                    playNext();
            }
        }, mp.getDuration() + 100);
    }

    /**
     * Players that are playing are stopped, and every player is released; the background one is
     * dropped so that a later Start creates a new one. Cancelling the timer drops any pending
     * playNext task.
     */
    public void Destroy(){

        // mp is used without a null check, so this expects Start to have run since the last
        // Destroy.
        if(mp.isPlaying()){
            mp.stop();
        }
        mp.release();
        // Clearing the static field lets a later Start create a new loop without releasing this
        // one again.
        mp = null;

        if(mpfail.isPlaying()){
            mpfail.stop();
        }
        mpfail.release();
        if(mpsuc.isPlaying()){
            mpsuc.stop();
        }
        mpsuc.release();
        // These two are released without stop; releasing a player also ends its playback.
        mpClap.release();
        mpFruit.release();
        // Cancelling discards tasks that have not run yet; a task already running finishes.
        if(timer != null)
            timer.cancel();
    }



    /**
     * Maps currVolume onto a gain of 1 - log(maxVolume - currVolume) / log(maxVolume). At 30 the
     * gain is about 0.23. currVolume is kept between 0 and maxVolume - 1, so the gain stays within
     * 0..1.
     */
    public void setVolumeUp(){
        // The clamp keeps maxVolume - currVolume at 1 or more, so the log never reaches log(0).
        // From 30, one step gives min(50, 49) = 49, log(1) = 0 and a gain of 1.
        currVolume = Math.min(currVolume + 20, maxVolume - 1);
        float log1 = (float)(Math.log(maxVolume-currVolume)/Math.log(maxVolume));
        // The gain applies only to this player and not to the device stream, so the next
        // background that Start creates loses it.
        mp.setVolume(1-log1, 1-log1);
    }
    /**
     * Steps down by 20, so 30 becomes 10, which gives a gain of about 0.06. It stops at 0, where the
     * gain is 0.
     */
    public void setVolumeDown(){
        currVolume = Math.max(currVolume - 20, 0);
        float log1 = (float)(Math.log(maxVolume-currVolume)/Math.log(maxVolume));
        mp.setVolume(1-log1, 1-log1);
    }

    /**
     * Pauses the background and success sounds and speaks the name for the current image with the
     * music stream raised. When the name finishes, it restores the volume and resumes the
     * background from length if a SayName call paused it.
     */
    public void SayName(){


        if(mp != null && mp.isPlaying()){
            resumeAfterName = true;
            length = mp.getCurrentPosition();
            mp.pause();
        }
        // mpsuc is not resumed afterwards, so it stays paused and the next Success call continues
        // it from where it stopped instead of from the start.
        if(mpsuc != null && mpsuc.isPlaying())
        {
            mpsuc.pause();
        }
        // Also records the position when the background is not playing, as when an earlier name
        // paused it, so resuming after the name starts from where it was left.
        if(mp != null&& !mp.isPlaying()){
            length = mp.getCurrentPosition();
            mp.pause();
        }
        // A fresh player is created on every call. The previous one, still playing or not, is
        // released first, so only the newest name's completion listener runs.
        if(mpFruit != null)
            mpFruit.release();
        // Chooses the clip from the image that is current at the time of this call.
        mpFruit = MediaPlayer.create(_context, GetRawIdByName());

        // Sends the name to the music stream, whose volume is raised below.
        mpFruit.setAudioStreamType(AudioManager.STREAM_MUSIC);
// Get the current music volume
        mAudioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        // Read before the volume is raised; the listener captures this final value to put the
        // stream back. For example, a stream at 6 is set to 12 for the name and then back to 6.
        final int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

// Double the music volume while the name is spoken
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume + originalVolume, 0);

        if(mp != null && mp.isPlaying()){
            length = mp.getCurrentPosition();
            mp.pause();
        }
        mpFruit.start();

        mpFruit.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restore the original music volume
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                // Resumes from the position saved before the name played, unless the background was
                // muted or paused before SayName.
                if(resumeAfterName) {
                    mp.seekTo(length);
                    mp.start();
                    resumeAfterName = false;
                }
                // The field keeps pointing at this released player until the next SayName replaces
                // it.
                mpFruit.release();
            }
        });
    }

    /**
     * Static, so callers can mute without an instance. The position is saved only while the loop
     * plays, so a second Mute while it is paused keeps the first position. Cancelling the timer
     * also ends any playNext chain.
     */
    public static void Mute(){
        if(mp.isPlaying()){
            muteLength = mp.getCurrentPosition();
            mp.pause();
            if(timer != null)
            {
                timer.cancel();
            }
        }
    }

    /**
     * Seeks to the position Mute saved; if Mute never ran, muteLength is 0 and the loop restarts
     * from its beginning. It does not restart a playNext chain that Mute cancelled.
     */
    public static void Resume(){
        if(!mp.isPlaying()) {
            mp.seekTo(muteLength);
            mp.start();
        }
    }


    /**
     * Builds a new ImageLoader on every call to read the current image id. It then maps each id
     * from 40 to 100 to a raw resource looked up by name, and several ids share a name: 40, 46,
     * 55, 68 and 80 all give "apple".
     */
    public int GetRawIdByName(){
        // Stays 0 for any id outside the cases, and 0 is also what getIdentifier returns when no
        // raw resource has the name.
        int resID = 0;
        ImageLoader _iml = new ImageLoader(_resources, _context);
        int currentId = _iml.GetCurrentImageId();
        switch (currentId)
        {
            case 40:
                // The lookup is done by name at run time, in this app's own package.
                resID = _resources.getIdentifier("apple", "raw",
                        _context.getPackageName());
                break;
            case 41:
                resID = _resources.getIdentifier("peach", "raw",
                        _context.getPackageName());
                break;
            case 42:
                resID = _resources.getIdentifier("strawberry", "raw",
                        _context.getPackageName());
                break;
            case 43:
                resID = _resources.getIdentifier("watermelon", "raw",
                        _context.getPackageName());
                break;
            case 44:
                resID = _resources.getIdentifier("tomato", "raw",
                        _context.getPackageName());
                break;
            case 45:
                resID = _resources.getIdentifier("orange", "raw",
                        _context.getPackageName());
                break;
            case 46:
                resID = _resources.getIdentifier("apple", "raw",
                        _context.getPackageName());
                break;
            case 47:
                resID = _resources.getIdentifier("pear", "raw",
                        _context.getPackageName());
                break;
            case 48:
                resID = _resources.getIdentifier("banana", "raw",
                        _context.getPackageName());
                break;
            case 49:
                resID = _resources.getIdentifier("pineapple", "raw",
                        _context.getPackageName());
                break;
            case 50:
                resID = _resources.getIdentifier("kiwi", "raw",
                        _context.getPackageName());
                break;
            case 51:
                resID = _resources.getIdentifier("carrot", "raw",
                        _context.getPackageName());
                break;
            case 52:
                resID = _resources.getIdentifier("cerry", "raw",
                        _context.getPackageName());
                break;
            case 53:
                resID = _resources.getIdentifier("grape", "raw",
                        _context.getPackageName());
                break;
            case 54:
                resID = _resources.getIdentifier("potato", "raw",
                        _context.getPackageName());
                break;
            case 55:
                resID = _resources.getIdentifier("apple", "raw",
                        _context.getPackageName());
                break;
            case 56:
                resID = _resources.getIdentifier("apricot", "raw",
                        _context.getPackageName());
                break;
            case 57:
                resID = _resources.getIdentifier("watermelon", "raw",
                        _context.getPackageName());
                break;
            case 58:
                resID = _resources.getIdentifier("avacodo", "raw",
                        _context.getPackageName());
                break;
            case 59:
                resID = _resources.getIdentifier("cucember", "raw",
                        _context.getPackageName());
                break;
            case 60:
                resID = _resources.getIdentifier("tomato", "raw",
                        _context.getPackageName());
                break;
            case 61:
                resID = _resources.getIdentifier("lettuce", "raw",
                        _context.getPackageName());
                break;
            case 62:
                resID = _resources.getIdentifier("watermelon", "raw",
                        _context.getPackageName());
                break;
            case 63:
                resID = _resources.getIdentifier("orange", "raw",
                        _context.getPackageName());
                break;
            case 64:
                resID = _resources.getIdentifier("banana", "raw",
                        _context.getPackageName());
                break;
            case 65:
                resID = _resources.getIdentifier("strawberry", "raw",
                        _context.getPackageName());
                break;
            case 66:
                resID = _resources.getIdentifier("blackberry", "raw",
                        _context.getPackageName());
                break;
            case 67:
                resID = _resources.getIdentifier("cocunut", "raw",
                        _context.getPackageName());
                break;
            case 68:
                resID = _resources.getIdentifier("apple", "raw",
                        _context.getPackageName());
                break;
            case 69:
                resID = _resources.getIdentifier("pear", "raw",
                        _context.getPackageName());
                break;
            case 70:
                resID = _resources.getIdentifier("bellpepper", "raw",
                        _context.getPackageName());
                break;
            case 71:
                resID = _resources.getIdentifier("redchili", "raw",
                        _context.getPackageName());
                break;
            case 72:
                resID = _resources.getIdentifier("grape", "raw",
                        _context.getPackageName());
                break;
            case 73:
                resID = _resources.getIdentifier("onion", "raw",
                        _context.getPackageName());
                break;
            case 74:
                resID = _resources.getIdentifier("blueberry", "raw",
                        _context.getPackageName());
                break;
            case 75:
                resID = _resources.getIdentifier("corn", "raw",
                        _context.getPackageName());
                break;
            case 76:
                resID = _resources.getIdentifier("cucember", "raw",
                        _context.getPackageName());
                break;
            case 77:
                resID = _resources.getIdentifier("mushroom", "raw",
                        _context.getPackageName());
                break;
            case 78:
                resID = _resources.getIdentifier("nectarin", "raw",
                        _context.getPackageName());
                break;
            case 79:
                resID = _resources.getIdentifier("lemon", "raw",
                        _context.getPackageName());
                break;
            case 80:
                resID = _resources.getIdentifier("apple", "raw",
                        _context.getPackageName());
                break;
            case 81:
                resID = _resources.getIdentifier("cerry", "raw",
                        _context.getPackageName());
                break;
            case 82:
                resID = _resources.getIdentifier("pumpkin", "raw",
                        _context.getPackageName());
                break;
            case 83:
                resID = _resources.getIdentifier("lemon", "raw",
                        _context.getPackageName());
                break;
            case 84:
                resID = _resources.getIdentifier("zucchini", "raw",
                        _context.getPackageName());
                break;
            case 85:
                resID = _resources.getIdentifier("mango", "raw",
                        _context.getPackageName());
                break;
            case 86:
                resID = _resources.getIdentifier("peach", "raw",
                        _context.getPackageName());
                break;
            case 87:
                resID = _resources.getIdentifier("pineapple", "raw",
                        _context.getPackageName());
                break;
            case 88:
                resID = _resources.getIdentifier("apricot", "raw",
                        _context.getPackageName());
                break;
            case 89:
                resID = _resources.getIdentifier("potato", "raw",
                        _context.getPackageName());
                break;
            case 90:
                resID = _resources.getIdentifier("lettuce", "raw",
                        _context.getPackageName());
                break;
            case 91:
                resID = _resources.getIdentifier("mango", "raw",
                        _context.getPackageName());
                break;
            case 92:
                resID = _resources.getIdentifier("mushroom", "raw",
                        _context.getPackageName());
                break;
            case 93:
                resID = _resources.getIdentifier("avacodo", "raw",
                        _context.getPackageName());
                break;
            case 94:
                resID = _resources.getIdentifier("bellpepper", "raw",
                        _context.getPackageName());
                break;
            case 95:
                resID = _resources.getIdentifier("blackberry", "raw",
                        _context.getPackageName());
                break;
            case 96:
                resID = _resources.getIdentifier("blueberry", "raw",
                        _context.getPackageName());
                break;
            case 97:
                resID = _resources.getIdentifier("brocoli", "raw",
                        _context.getPackageName());
                break;
            case 98:
                resID = _resources.getIdentifier("eggplant", "raw",
                        _context.getPackageName());
                break;
            case 99:
                resID = _resources.getIdentifier("garlic", "raw",
                        _context.getPackageName());
                break;
            case 100:
                resID = _resources.getIdentifier("olives", "raw",
                        _context.getPackageName());
                break;
        }
        return resID;
    }
}
