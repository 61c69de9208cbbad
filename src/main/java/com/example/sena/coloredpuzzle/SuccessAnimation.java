package com.example.sena.coloredpuzzle;

import com.luolc.emojirain.EmojiRainLayout;

/**
 * Rains emoji over the puzzle screen when a picture is completed.
 */
public final class SuccessAnimation {

    private SuccessAnimation() {
    }

    public static void Run(EmojiRainLayout emojiRainLayout) {
        emojiRainLayout.addEmoji(R.drawable.emoji);
        emojiRainLayout.startDropping();
    }
}
