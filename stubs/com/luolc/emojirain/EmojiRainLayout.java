// Small replacement for the emoji-rain library's layout (not served here), written from this
// app's callers: emoji added with addEmoji fall from random places along the top to below the
// bottom when startDropping is called.
package com.luolc.emojirain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

public class EmojiRainLayout extends FrameLayout {

    private static final int DROP_COUNT = 20;
    private static final int DROP_DURATION = 2000;
    private static final int EMOJI_SIZE = 64;

    private final ArrayList<Integer> emojis = new ArrayList<>();
    private final Random random = new Random();

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(int resId) {
        emojis.add(resId);
    }

    public void startDropping() {
        for (int i = 0; i < DROP_COUNT && !emojis.isEmpty(); i++) {
            final ImageView emoji = new ImageView(getContext());
            emoji.setImageResource(emojis.get(random.nextInt(emojis.size())));
            addView(emoji, new LayoutParams(EMOJI_SIZE, EMOJI_SIZE));
            emoji.setX(random.nextInt(Math.max(1, getWidth() - EMOJI_SIZE)));
            emoji.setY(-EMOJI_SIZE);
            emoji.animate()
                    .translationY(getHeight() + EMOJI_SIZE)
                    .setStartDelay(random.nextInt(DROP_DURATION))
                    .setDuration(DROP_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(emoji);
                        }
                    });
        }
    }
}
