package com.example.sena.coloredpuzzle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Start screen. Play opens the puzzle at the level LevelDeterminer gives, and each level button
 * opens it at that level, passed under "key".
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        SingleMediaPlayer.GetInstance().Play(this, "start");

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(SplashScreen.this, FullscreenActivity.class));
            }
        });

        // One button for each level reached so far, from the first level 4 to the stored one.
        LinearLayout levels = findViewById(R.id.levels);
        int storedLevel = new LevelDeterminer(this).storedLevel;
        for (int level = 4; level <= storedLevel; level++) {
            final int pickedLevel = level;
            Button levelButton = new Button(this);
            // Shown level is offset by 3, as on the puzzle screen.
            levelButton.setText("Level   " + Integer.toString(level - 3));
            levelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(SplashScreen.this, FullscreenActivity.class);
                    intent.putExtra("key", pickedLevel);
                    startActivity(intent);
                }
            });
            levels.addView(levelButton);
        }
    }
}
