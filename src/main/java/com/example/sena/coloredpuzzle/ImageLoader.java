/*
 * Picks the next puzzle image as a drawable named "m" plus a number and remembers it in shared
 * preferences; the number lives in the static currentImageId, which GetLastImageId advances and
 * Save persists.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class ImageLoader {

    public static final String PREFS_NAME = "MyPrefsFile";

    Context _context;
    Resources _resources;
    public static int currentImageId = 39;

    public ImageLoader(Resources resources,Context context){
        _context = context;
        _resources = resources;
    }

    public int GetLastImageId(){
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Starts from the stored id, default 39, so the first image is m40; after m100 it wraps
        // back to m40, cycling through 61 images. Without a Save between calls, the same image
        // comes back each time.
        ImageLoader.currentImageId = settings.getInt("imageId", 39);
        ImageLoader.currentImageId++;
        if(ImageLoader.currentImageId == 101)
            ImageLoader.currentImageId = 40;
        int resourceId = _resources.getIdentifier("m" + Integer.toString(ImageLoader.currentImageId), "drawable", _context.getPackageName());
        return resourceId;
    }

    public void Save(){
        SharedPreferences settings = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("imageId",ImageLoader.currentImageId);
        editor.commit();
    }
    public int GetCurrentImageId(){
        return ImageLoader.currentImageId;
    }
}
