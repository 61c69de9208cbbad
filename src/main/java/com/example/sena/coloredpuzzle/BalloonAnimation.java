/*
 * Adds one balloon image to a frame layout and slides it straight down: StartBalloonAnimation
 * creates the view, sizes it, attaches the animation from CreateAnimation, then adds the view to
 * the layout.
 */
package com.example.sena.coloredpuzzle;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BalloonAnimation{

    Context context = null;
    int countOfBalloon = 0;
    FrameLayout layout=null;
    public BalloonAnimation(Context context,int countofballon,FrameLayout layout){
        this.countOfBalloon = countofballon;
        this.context = context;
        this.layout = layout;
    }

    public void StartBalloonAnimation(){

        ImageView balloon = new ImageView(context);
        // The drawable is resolved by name at run time, so a renamed resource gives id 0 rather
        // than a compile error.
        int resId = context.getResources().getIdentifier("bal1", "drawable", context.getPackageName());
        balloon.setBackgroundResource(resId);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height=300;
        params.width=200;
        balloon.startAnimation(CreateAnimation(balloon));
        layout.addView(balloon,params);
    }

    public Animation CreateAnimation(ImageView balloonView){

        // Moves from x 150, y 0 to x 150, y 10000 relative to the view, a fall of 10000 px in 10
        // s; fill-after keeps the balloon at the end point.
        TranslateAnimation animate = new TranslateAnimation(150,150,0,10000);
        animate.setDuration(10000);
        animate.setFillAfter(true);
        return animate;
    }

}
