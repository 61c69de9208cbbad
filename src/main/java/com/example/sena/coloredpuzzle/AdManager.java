/*
 * Keeps one interstitial ad shared across instances in a static field: createAd builds it and
 * starts loading it with this object as its listener, getAd hands it to callers that check
 * isLoaded before showing it, and onAdClosed restores the full-screen flags on the stored decor
 * view and then loads the next ad.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager extends AdListener {

    /**
     * Static, so every AdManager sees the ad created last; it is null until the first createAd
     * call.
     */
    static InterstitialAd interstitialAd;
    Context context;
    ActionBar actionBar;
    View decorView;

    public AdManager(Context _context,View decorator){
        this.context = _context;
        this.decorView = decorator;
    }

    public void createAd(){

        AdManager.interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Marks the emulator as a test device so that it receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public InterstitialAd getAd(){
        return interstitialAd;
    }

    @Override
    public void onAdClosed(){
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        this.createAd();
    }
}
