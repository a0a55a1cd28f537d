/*
 * Shows one image centred over a dimmed full-screen overlay on a given RelativeLayout, then plays
 * the current level's sound. The image is either the Drawable passed in or a drawable resource
 * named after the current level; if that resource does not exist, nothing is shown. Tapping the
 * image fades the overlay out, removes it and shows the action bar, so the context must be a
 * SherlockActivity whose application is a WordsInAPic.
 */
package com.zallavio.wordsinapic.kids.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.actionbarsherlock.app.SherlockActivity;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;

import java.util.ArrayList;

public class EnlargeImageControl{

	private Context context;
    
	private LinearLayout scrollViewContainer;
	
	private RelativeLayout overlay;
	
	private RelativeLayout root;
    
	ArrayList<String> skuList = new ArrayList<String>();

	public EnlargeImageControl(Context context, RelativeLayout root) {
		this.context = context;
		this.root = root;
	}
	
	public void showDialog() {
		// Passing null makes showDialog load the level image.
		this.showDialog(null);
	}
	
	public void showDialog(Drawable image) {
		
		// get a reference to the application object
		final WordsInAPic wordsInAPic = (WordsInAPic)context.getApplicationContext();
		
		// create the overlay
        overlay = new RelativeLayout(context);
	
        LayoutParams lp =  
        		new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(lp);
        overlay.setClickable(true);
        overlay.setBackgroundColor(0xdd000000);
        overlay.setPadding(10, 10, 10, 10);

        ImageView imageView = new ImageView(context);
        
        int level = wordsInAPic.getLevel();

		if (image != null)
		{
			imageView.setImageDrawable(image);
		}
		else
		{
			String levelImage = "level_" + level;
			// Level 4 looks up "level_4"; getIdentifier returns 0 if no such drawable exists.
			int levelIdentifier = context.getResources().getIdentifier(levelImage, "drawable", "com.zallavio.wordsinapic.kids");
			if (levelIdentifier == 0)
			{
				// Returns before anything is added or played, though the overlay field already
				// holds a new, unattached layout.
				return;
			}
			imageView.setImageDrawable(context.getResources().getDrawable(levelIdentifier));
		}
        overlay.addView(imageView);
        
        // The cast works only after addView into the RelativeLayout.
        RelativeLayout.LayoutParams imageViewLP = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        imageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageViewLP);
        
		// Only the image closes the overlay; taps on the dimmed area are consumed because the
		// overlay is clickable.
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeOverlay();
			}
		});
        
        root.addView(overlay);
        
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setFillAfter(true);
        overlay.startAnimation(anim);
        
        // playLevelSound checks the gameSounds setting itself.
        wordsInAPic.playLevelSound();
	}
	
	private void removeOverlay() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
		        // The cast throws ClassCastException unless the context is a SherlockActivity.
		        root.removeView(overlay);
	        	((SherlockActivity)context).getSupportActionBar().show();
			}
		});
        overlay.startAnimation(anim);
	}
}
