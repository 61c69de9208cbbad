/*
 * Runs one puzzle round in full screen: onCreate sets the immersive flags, preloads an
 * interstitial, reads an optional fixed level from the launching intent, wires the buttons and
 * drag handling, styles the texts, then calls Run. Run picks the level through LevelDeterminer,
 * shows the level and score, and builds a Puzzle. Dragged pieces land in onDrag, which asks the
 * Puzzle whether each drop fits, saves the score and, once the puzzle is complete, reveals the
 * next button after 3 s; pressing that button calls Run again with the level recalculated.
 */
package com.example.sena.coloredpuzzle;

import android.annotation.SuppressLint;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luolc.emojirain.EmojiRainLayout;

public class FullscreenActivity extends AppCompatActivity implements View.OnDragListener {

    AdManager adManager;
    private Runnable defaultDisplayad;
    private Runnable displayAd;
    private Handler mHandler;
    private Handler adsDefaultHandler;
    FrameLayout layout;
    LinearLayout linearLayout;
    LevelDeterminer levelDeterminer;
    Puzzle puzzle;
    Button homeButton=null;
    TextView txtLevel=null;
    TextView txtScore=null;
    ScoreDeterminer scoreDeterminer=null;
    MediaPlayerEx mediaPlayerEx=null;

    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;

    private final Handler mHideHandler = new Handler();

    @SuppressLint("InlinedApi")
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {}
    };
    private boolean mVisible;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private View mContentView;
    EmojiRainLayout emojiRainLayout;
    Button nextButton=null;
    /**
     * Level passed in the intent extras under "key"; it stays -1 when the activity starts without
     * extras.
     */
    int level = -1;
    /**
     * False while the level from the intent must be used; the next button sets it true, so later
     * rounds take their level from LevelDeterminer.Determine.
     */
    boolean isLevelRequiredToCalculate=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mDecorView=this.getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        adManager = new AdManager(this,mDecorView);

        // Posting createAd on the main looper starts loading the first interstitial right after
        // onCreate returns, so it may be ready by the first completed puzzle.
        adsDefaultHandler = new Handler(Looper.getMainLooper());
        defaultDisplayad = new Runnable(){
            @Override
            public void run(){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        adManager.createAd();
                    }
                });
            }

        };
        adsDefaultHandler.postDelayed(defaultDisplayad,1);

        levelDeterminer = new LevelDeterminer(this);
        Bundle b = getIntent().getExtras();

        // Any extras bundle fixes the level; getInt gives 0 if the bundle has no "key" entry.
        if(b!=null) {

            isLevelRequiredToCalculate=false;
            level = b.getInt("key");
            levelDeterminer.currentLevel = level;
        }
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_fullscreen);

        // The main frame receives the drag events of every piece dropped over it; they are handled
        // in onDrag.
        findViewById(R.id.activity_main).setOnDragListener(this);

        FrameLayout mainLayout = findViewById(R.id.activity_main);
        // Tapping the background puts the immersive flags back after the system bars have been
        // revealed.
        mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SetDecorator();
            }
        });

        FrameLayout fullLayout = findViewById(R.id.frame);
        fullLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SetDecorator();
            }
        });

        layout = findViewById(R.id.activity_main);
        linearLayout=findViewById(R.id.scroll);
        SingleMediaPlayer.GetInstance().Play(this,"meyve");
        mContentView = findViewById(R.id.fullscreen_content);
        emojiRainLayout = findViewById(R.id.group_emoji_container);
        nextButton=findViewById(R.id.next);
        // Hidden until a puzzle is completed; onDrag reveals it 3 s after the last piece fits.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isLevelRequiredToCalculate=true;
                Run();
            }
        });
        homeButton=findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the splash screen but, unlike onBackPressed, leaves this activity on the
                // back stack.
                Intent intent = new Intent(FullscreenActivity.this, SplashScreen.class);
                FullscreenActivity.this.startActivity(intent);
            }
        });

        mHandler = new Handler(Looper.getMainLooper());
        // Shows the interstitial only if one exists and has finished loading, then starts loading
        // a replacement; otherwise the call does nothing and no ad appears.
        displayAd = new Runnable(){
        @Override
        public void run(){
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(adManager.getAd() != null && adManager.getAd().isLoaded()){
                        adManager.getAd().show();
                        adManager.createAd();
                    }
                }
            });
        }
    };

        // SetTextStyle must run first: it looks up txtLevel and txtScore, which Run writes to.
        SetTextStyle();
        Run();
    }

    public void SetDecorator(){
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashScreen.class);
        this.startActivity(intent);
        // Finishing removes this round from the back stack, so it is not resumed behind the splash
        // screen.
        this.finish();
    }

    public void displayInterstitial() {
        // Deferred through mHandler, so the ad is shown on the main thread after the current event
        // has been handled.
        mHandler.postDelayed(displayAd,1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another screen or from an ad can leave the system bars visible, so the
        // flags are applied again.
        SetDecorator();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        delayedHide(100);
    }

    private void hide() {
    }

    @SuppressLint("InlinedApi")
    private void show() {
    }

    private void delayedHide(int delayMillis) {
    }

    private void SetTextStyle(){
        // Every size below is a fraction of imagesize.x; with x = 1080 the texts get size 30 sp,
        // the home button becomes a 120 px square 43 px from the right, and the next button a 216
        // px square.
        Point imagesize = ImageExtension.GetImageSize(getWindowManager());
        // Loads the font from assets/sc.ttf; a missing file throws at startup.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "sc.ttf");
        txtLevel = findViewById(R.id.level);
        txtScore = findViewById(R.id.score);
        txtLevel.setTypeface(myTypeface);
        txtScore.setTypeface(myTypeface);

        FrameLayout.LayoutParams paramsLevel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsLevel.gravity = Gravity.TOP | Gravity.RIGHT;
        paramsLevel.rightMargin = imagesize.x / 5;

        txtLevel.setLayoutParams(paramsLevel);

        FrameLayout.LayoutParams paramsScore = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsScore.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsScore.rightMargin = imagesize.x / 3;

        txtScore.setLayoutParams(paramsScore);

        txtLevel.setTextSize(imagesize.x/35);
        txtLevel.setTextColor(Color.BLACK);

        txtScore.setTextSize(imagesize.x/35);
        txtScore.setTextColor(Color.BLACK);

        FrameLayout.LayoutParams paramshome = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramshome.gravity = Gravity.TOP | Gravity.RIGHT;
        paramshome.rightMargin = imagesize.x / 25;
        paramshome.width = imagesize.x / 9;
        paramshome.height = imagesize.x / 9;

        homeButton.setLayoutParams(paramshome);

        FrameLayout.LayoutParams paramsnext = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsnext.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        paramsnext.rightMargin = imagesize.x / 25;
        paramsnext.width = imagesize.x / 5;
        paramsnext.height = imagesize.x / 5;

        nextButton.setLayoutParams(paramsnext);
    }

    public void Run(){
        // Starts this round's fail count at zero; LevelDeterminer.Save stores this value as the
        // round's result.
        levelDeterminer.failCount = 0;
        nextButton.setVisibility(View.INVISIBLE);
        // A level from the intent is reused for every round until the next button is pressed;
        // after that, Determine may raise or lower the level from the stored fail counts.
        if(!isLevelRequiredToCalculate)
            levelDeterminer.currentLevel = level;
        else
            levelDeterminer.Determine();
        // A fresh ScoreDeterminer for each round; its currentScore gives the score shown below.
        scoreDeterminer = new ScoreDeterminer(this);
        int score = scoreDeterminer.currentScore;
        // The level shown is the internal level minus 3, so the default stored level 4 displays as
        // Level 1.
        txtLevel.setText("Level   "+Integer.toString(levelDeterminer.currentLevel-3));
        txtScore.setText("Score   "+Integer.toString(score));
        // Each round builds a new Puzzle on the same layouts; onDrag forwards drops to whichever
        // Puzzle was built last.
        puzzle = new Puzzle(this,getResources(),layout,linearLayout,levelDeterminer.currentLevel,levelDeterminer,scoreDeterminer,emojiRainLayout);
        puzzle.ComposePuzzle();
    }

    @Override
    public boolean onDrag(View receivingLayOut, DragEvent event) {

        int dragEvent = event.getAction();
        // The local state carries the dragged piece itself, set when the drag was started.
        final View draggedImageView = (View)event.getLocalState();
        boolean isDragSuccess = false;
        switch (dragEvent) {

            case DragEvent.ACTION_DRAG_STARTED:

                // Hides the original piece only for plain-text drags, so only the shadow moves;
                // returning true keeps this listener receiving the rest of the drag.
                if (event.getClipDescription().hasMimeType(
                        ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    draggedImageView.setVisibility(View.INVISIBLE);
                    isDragSuccess = true;
                }
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                isDragSuccess = true;
                break;

            case DragEvent.ACTION_DRAG_ENTERED: {
                isDragSuccess = true;
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED: {
                isDragSuccess = true;
                break;
            }
            case DragEvent.ACTION_DROP:

                // Drop coordinates are relative to the receiving layout and are truncated to whole
                // pixels before the puzzle checks the target.
                boolean isPuzzleLocated = puzzle.CheckedPuzzleLocated(receivingLayOut,draggedImageView,(int)event.getX(),(int)event.getY());
                // Updates and saves the score only for a piece that landed in place.
                if( isPuzzleLocated ){
                    txtScore.setText("Score   "+Integer.toString(scoreDeterminer.currentScore));
                    scoreDeterminer.Save();
                }
                if(puzzle.IsPuzzleCompleted()){

                    // With ImageLoader ids running from 40 to 100, the ids divisible by 7 are 42,
                    // 49, ..., 98, so 9 of the 61 images are followed by an interstitial.
                    if((ImageLoader.currentImageId) % 7 == 0){
                        Handler handler = new Handler();
                        // Waits 3000 ms before revealing the next button and asking for the ad.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setVisibility(View.VISIBLE);
                                displayInterstitial();
                            }
                        }, 3000);
                    }
                    else{
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                    }
                }
                // Applies the immersive flags again after every drop, whether or not the piece
                // fitted.
                SetDecorator();
                isDragSuccess = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:

                // getResult is false when no listener accepted the drop, so the hidden piece is
                // shown again in its old place.
                if (!event.getResult()) {
                    draggedImageView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return isDragSuccess;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
