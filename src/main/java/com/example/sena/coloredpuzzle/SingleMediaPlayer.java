/*
 * Central sound playback for the app, shared through one lazily created instance. Fail and success
 * clips are created once and replayed on demand. A looping background track is swapped by Play and
 * advanced through a playlist on a timer by playNext. Meyve plays a short clip chosen from the
 * current image id, pausing and later resuming the background. InitializeMediaPlayer must run
 * before PlayAsSecond, and playNext needs a current background player and a filled playlist.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SingleMediaPlayer {
    private static SingleMediaPlayer instance = null;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call; the private constructor keeps other code from making another.
     */
    public static SingleMediaPlayer GetInstance()
    {
        if(instance == null)
        {
            instance = new SingleMediaPlayer();
        }
        return instance;
    }

    /**
     * The fail and success players are built once by InitializeMediaPlayer and reused by every
     * PlayAsSecond call, so they stay null until that method runs.
     */
    MediaPlayer mediaPlayerFail;
    MediaPlayer mediaPlayerSuccess;
    /**
     * The current background track: Play replaces it, playNext swaps it from the timer thread, and
     * Meyve pauses and resumes it around a clip.
     */
    MediaPlayer mediaPlayerMeyve;
    /**
     * Overwritten by each Meyve call; the completion listener releases the player it was attached
     * to.
     */
    MediaPlayer mediaPlayerFruit;

    Context context;
    AudioManager mAudioManager;

    /**
     * The context is used only to load the two clips and is not stored in the context field.
     */
    public void InitializeMediaPlayer(Context context){
        mediaPlayerFail = MediaPlayer.create(context, R.raw.fail);
        mediaPlayerSuccess = MediaPlayer.create(context, R.raw.success);
    }

    private SingleMediaPlayer() {
    }

    /**
     * Replaces the looping background track. Any current track is released and a pending playNext
     * timer is cancelled first, so two background tracks never overlap.
     */
    public void Play(Context context, String type)
    {
        if(mediaPlayerMeyve != null) {
            mediaPlayerMeyve.release();
            if(timer != null){
                timer.cancel();
                timer = null;
            }
        }

        // "start" loops the start track at the current volume; "meyve" first sets the music stream
        // to index 6 with no flags, so no volume UI shows, then loops the mix track. Any other
        // type only stops the old track.
        if (type == "start")
        {
            mediaPlayerMeyve = MediaPlayer.create(context, R.raw.start);
            mediaPlayerMeyve.setLooping(true);
            mediaPlayerMeyve.start();
        }
        else if(type == "meyve")
        {
            mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , 6, 0);
            mediaPlayerMeyve = MediaPlayer.create(context, R.raw.mix);
            mediaPlayerMeyve.setLooping(true);
            mediaPlayerMeyve.start();
        }

    }

    public void PlayAsSecond(Context context, String type)
    {
        // The checks are independent, so a type matching neither plays nothing; both players must
        // already exist from InitializeMediaPlayer.
        if(type == "Fail")
        {
            mediaPlayerFail.start();
        }

        if(type == "Success")
        {
            mediaPlayerSuccess.start();
        }
    }

    /**
     * Static, so it is shared by every use of the class; playNext creates it and Play cancels it.
     */
    static Timer timer;
    /**
     * Background position in milliseconds saved when Meyve pauses the track; each pausing Meyve
     * call overwrites it, and its completion listener seeks back to it.
     */
    int length = 0;

    public void Meyve(Resources _resources,Context _context)
    {
        // The clip is picked by the image currently shown, through GetRawIdByName.
        mediaPlayerFruit = MediaPlayer.create(_context, GetRawIdByName(_resources,_context));
        mediaPlayerFruit.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAudioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
        final int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Doubles the music volume while the clip plays, for example from 5 to 10; the listener
        // below restores the saved 5.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume+originalVolume, 0);
        mediaPlayerFruit.start();
        // Only a background track that this call pauses is resumed when the clip ends.
        final boolean resumeBackground = mediaPlayerMeyve != null && mediaPlayerMeyve.isPlaying();
        if(resumeBackground)
        {
            length = mediaPlayerMeyve.getCurrentPosition();
            mediaPlayerMeyve.pause();
        }

        // Runs once the clip finishes. It restores volume, resumes the background track if this
        // call paused it and then releases its own clip, because a new clip player is created on
        // every call.
        mediaPlayerFruit.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Reads the mAudioManager field at completion time, so it uses whichever manager
                // Play or Meyve stored last.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                if(resumeBackground)
                {
                    mediaPlayerMeyve.seekTo(length);
                    mediaPlayerMeyve.start();
                }
                mediaPlayer.release();
            }
        });
    }

    /**
     * Resource ids walked in order by playNext using index i.
     */
    ArrayList<Integer> playlist;

    /**
     * Index of the playlist entry now playing; playNext increments it before reading, and -1 means
     * the next read starts again at entry 0.
     */
    int i = 0;

    // Play next track with timing
    public void playNext(final Context context)
    {
        // One Timer is reused across calls. Play cancels it and sets it to null, because a
        // cancelled Timer rejects new tasks, so the next call here builds a fresh one.
        if(timer == null)
        {
            timer = new Timer();
        }
        // The delay is taken from the current track's duration when scheduling, and run executes
        // on the Timer's background thread, not the caller's.
        timer.schedule(new TimerTask(){
            public void run(){
                //Stop the current media
                  mediaPlayerMeyve.release();
                //play next media item
                  mediaPlayerMeyve = MediaPlayer.create(context,playlist.get(++i));
                  mediaPlayerMeyve.start();
                // Wraps after the last entry. With three entries and i at 0: the first run plays
                // entry 1 and schedules again, the second plays entry 2 and sets i to -1, and the
                // third plays entry 0, so the list repeats.
                if(playlist.size() == i + 1)
                {
                i=-1;
                }
                // After the wrap i is -1, so this holds for any non-empty playlist and the chain
                // keeps rescheduling until Play cancels the timer.
                if(playlist.size() > i + 1) {
                    playNext(context);
                }
            }
        }, mediaPlayerMeyve.getDuration() + 100); //Add extra 100mS after the current item completes before playing next item
    }

    /**
     * Maps the image id from ImageLoader to a raw sound resource looked up by name at runtime, so
     * each name must match a file in res/raw exactly as written.
     */
    public int GetRawIdByName(Resources _resources,Context _context) {
        ImageLoader imageLoader = new ImageLoader(_resources,_context);
        int resultId = 0;
        int mId = imageLoader.GetCurrentImageId();

        // Several ids share one sound, for example 40, 46, 55, 68 and 80 all give apple, and ids
        // outside 40 to 100 match no case.
        switch(mId){
            case 40:
                resultId = _resources.getIdentifier("apple", "raw", _context.getPackageName());
                break;
            case 41:
                resultId = _resources.getIdentifier("peach", "raw", _context.getPackageName());
                break;
            case 42:
                resultId = _resources.getIdentifier("strawberry", "raw", _context.getPackageName());
                break;
            case 43:
                resultId = _resources.getIdentifier("watermelon", "raw", _context.getPackageName());
                break;
            case 44:
                resultId = _resources.getIdentifier("tomato", "raw", _context.getPackageName());
                break;
            case 45:
                resultId = _resources.getIdentifier("orange", "raw", _context.getPackageName());
                break;
            case 46:
                resultId = _resources.getIdentifier("apple", "raw", _context.getPackageName());
                break;
            case 47:
                resultId = _resources.getIdentifier("pear", "raw", _context.getPackageName());
                break;
            case 48:
                resultId = _resources.getIdentifier("banana", "raw", _context.getPackageName());
                break;
            case 49:
                resultId = _resources.getIdentifier("pineapple", "raw", _context.getPackageName());
                break;
            case 50:
                resultId = _resources.getIdentifier("kiwi", "raw", _context.getPackageName());
                break;
            case 51:
                resultId = _resources.getIdentifier("carrot", "raw", _context.getPackageName());
                break;
            case 52:
                resultId = _resources.getIdentifier("cerry", "raw", _context.getPackageName());
                break;
            case 53:
                resultId = _resources.getIdentifier("grape", "raw", _context.getPackageName());
                break;
            case 54:
                resultId = _resources.getIdentifier("potato", "raw", _context.getPackageName());
                break;
            case 55:
                resultId = _resources.getIdentifier("apple", "raw", _context.getPackageName());
                break;
            case 56:
                resultId = _resources.getIdentifier("apricot", "raw", _context.getPackageName());
                break;
            case 57:
                resultId = _resources.getIdentifier("watermelon", "raw", _context.getPackageName());
                break;
            case 58:
                resultId = _resources.getIdentifier("avacodo", "raw", _context.getPackageName());
                break;
            case 59:
                resultId = _resources.getIdentifier("cucember", "raw", _context.getPackageName());
                break;
            case 60:
                resultId = _resources.getIdentifier("tomato", "raw", _context.getPackageName());
                break;
            case 61:
                resultId = _resources.getIdentifier("lettuce", "raw", _context.getPackageName());
                break;
            case 62:
                resultId = _resources.getIdentifier("watermelon", "raw", _context.getPackageName());
                break;
            case 63:
                resultId = _resources.getIdentifier("orange", "raw", _context.getPackageName());
                break;
            case 64:
                resultId = _resources.getIdentifier("banana", "raw", _context.getPackageName());
                break;
            case 65:
                resultId = _resources.getIdentifier("strawberry", "raw", _context.getPackageName());
                break;
            case 66:
                resultId = _resources.getIdentifier("blackberry", "raw", _context.getPackageName());
                break;
            case 67:
                resultId = _resources.getIdentifier("cocunut", "raw", _context.getPackageName());
                break;
            case 68:
                resultId = _resources.getIdentifier("apple", "raw", _context.getPackageName());
                break;
            case 69:
                resultId = _resources.getIdentifier("pear", "raw", _context.getPackageName());
                break;
            case 70:
                resultId = _resources.getIdentifier("bellpepper", "raw", _context.getPackageName());
                break;
            case 71:
                resultId = _resources.getIdentifier("redchili", "raw", _context.getPackageName());
                break;
            case 72:
                resultId = _resources.getIdentifier("grape", "raw", _context.getPackageName());
                break;
            case 73:
                resultId = _resources.getIdentifier("onion", "raw", _context.getPackageName());
                break;
            case 74:
                resultId = _resources.getIdentifier("blueberry", "raw", _context.getPackageName());
                break;
            case 75:
                resultId = _resources.getIdentifier("corn", "raw", _context.getPackageName());
                break;
            case 76:
                resultId = _resources.getIdentifier("cucember", "raw", _context.getPackageName());
                break;
            case 77:
                resultId = _resources.getIdentifier("mushroom", "raw", _context.getPackageName());
                break;
            case 78:
                resultId = _resources.getIdentifier("nectarin", "raw", _context.getPackageName());
                break;
            case 79:
                resultId = _resources.getIdentifier("lemon", "raw", _context.getPackageName());
                break;
            case 80:
                resultId = _resources.getIdentifier("apple", "raw", _context.getPackageName());
                break;
            case 81:
                resultId = _resources.getIdentifier("cerry", "raw", _context.getPackageName());
                break;
            case 82:
                resultId = _resources.getIdentifier("pumpkin", "raw", _context.getPackageName());
                break;
            case 83:
                resultId = _resources.getIdentifier("lemon", "raw", _context.getPackageName());
                break;
            case 84:
                resultId = _resources.getIdentifier("zucchini", "raw", _context.getPackageName());
                break;
            case 85:
                resultId = _resources.getIdentifier("mango", "raw", _context.getPackageName());
                break;
            case 86:
                resultId = _resources.getIdentifier("peach", "raw", _context.getPackageName());
                break;
            case 87:
                resultId = _resources.getIdentifier("pineapple", "raw", _context.getPackageName());
                break;
            case 88:
                resultId = _resources.getIdentifier("apricot", "raw", _context.getPackageName());
                break;
            case 89:
                resultId = _resources.getIdentifier("potato", "raw", _context.getPackageName());
                break;
            case 90:
                resultId = _resources.getIdentifier("lettuce", "raw", _context.getPackageName());
                break;
            case 91:
                resultId = _resources.getIdentifier("mango", "raw", _context.getPackageName());
                break;
            case 92:
                resultId = _resources.getIdentifier("mushroom", "raw", _context.getPackageName());
                break;
            case 93:
                resultId = _resources.getIdentifier("avacodo", "raw", _context.getPackageName());
                break;
            case 94:
                resultId = _resources.getIdentifier("bellpepper", "raw", _context.getPackageName());
                break;
            case 95:
                resultId = _resources.getIdentifier("blackberry", "raw", _context.getPackageName());
                break;
            case 96:
                resultId = _resources.getIdentifier("blueberry", "raw", _context.getPackageName());
                break;
            case 97:
                resultId = _resources.getIdentifier("brocoli", "raw", _context.getPackageName());
                break;
            case 98:
                resultId = _resources.getIdentifier("eggplant", "raw", _context.getPackageName());
                break;
            case 99:
                resultId = _resources.getIdentifier("garlic", "raw", _context.getPackageName());
                break;
            case 100:
                resultId = _resources.getIdentifier("olives", "raw", _context.getPackageName());
                break;
        }
        // Returns 0 when no case matched or when getIdentifier finds no resource with that name.
        return resultId;
    }
}
