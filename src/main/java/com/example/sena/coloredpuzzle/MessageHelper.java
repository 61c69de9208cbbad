package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.widget.Toast;

/**
 * Static helper for messages to the user. It is never instantiated.
 */
public final class MessageHelper {
    // Can't instantiate this class
    private MessageHelper() {
        }
    /**
     * Display a message to the user
     *
     * @param context Application's context
     * @param message Message to show
     */
    public static void DisplayMessage(final Context context, String message) {
        // show() returns at once; the toast is displayed and hidden without blocking the caller.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
