/*
 * Builds a full-screen, dimmed "game complete" overlay in code on top of a given RelativeLayout,
 * with a title, a message and rate and Facebook buttons. showDialog creates a new set of views on
 * each call, adds them to the root and fades them in over 500 ms. The buttons only forward clicks
 * to the listener set with setEventListener and do nothing when none is set. removeOverlay fades
 * the overlay out and detaches it from the root only once the fade has finished.
 */
package com.zallavio.wordsinapic.kids.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;

import java.util.ArrayList;

public class CompleteControl{

	private Context context;
	/**
	 * Optional; while null, button clicks are ignored.
	 */
	private CompleteControlEventListener eventListener;
    /**
     * Replaced by each showDialog call, so removeOverlay acts only on the most recent overlay.
     */
    private RelativeLayout overlay;
    
	private LinearLayout scrollViewContainer;
	
    private RelativeLayout root;
    
	ArrayList<String> skuList = new ArrayList<String>();
	
	/**
	 * Implemented by the caller to handle the two buttons; the overlay itself opens nothing.
	 */
	public interface CompleteControlEventListener {
		public void rateWordsInAPic();
		public void likeOnFacebook();
	}
	
    
	/**
	 * The context's application must be a WordsInAPic, because showDialog casts to it.
	 */
	public CompleteControl(Context context, RelativeLayout root) {
		this.context = context;
		this.root = root;
	}	
	
	public void setEventListener(CompleteControlEventListener eventListener) {
		this.eventListener = eventListener;
	}
	public void showDialog() {
		
		Typeface typefaceHeader = Typeface.createFromAsset(context.getAssets(), "fonts/LilitaOne-Regular.ttf");

		// Throws ClassCastException if the application object is not a WordsInAPic.
		final WordsInAPic applicationContext = (WordsInAPic)context.getApplicationContext();
		
        overlay = new RelativeLayout(context);
        
        LayoutParams lp =  
        		new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(lp);
        
        // Clickable so that taps on the dimmed area are consumed rather than reaching the views
        // underneath.
        overlay.setClickable(true);
        
        // ARGB colour: black with alpha 0xdd (221 of 255), about 87% opaque.
        overlay.setBackgroundColor(0xdd000000);
        
        // Truncated to int, so a density of 2.0 gives 40 px of top padding but 1.5 gives only 20 *
        // 1 = 20 px, the same as 1.0.
        int scaledDensity = (int)context.getResources().getDisplayMetrics().scaledDensity;
        
        // With a density of 2.0 this gives 20 px at the sides and 40 px at the top and bottom.
        overlay.setPadding(10 * scaledDensity, 20 * scaledDensity, 10 * scaledDensity, 20 * scaledDensity);
        
        RelativeLayout contentView = new RelativeLayout(context);
        
        contentView.setPadding(10 * scaledDensity, 10 * scaledDensity, 10 * scaledDensity, 10 * scaledDensity);
        
        // scrollview
        ScrollView scrollView = new ScrollView(context);
        
        scrollView.setPadding(5,10,5,5);
        scrollView.setId(1003);
        RelativeLayout.LayoutParams scrollViewLP = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollViewLP.addRule(RelativeLayout.BELOW, 1002);
        
        scrollView.setLayoutParams(scrollViewLP);
        contentView.addView(scrollView);
        
        scrollViewContainer = new LinearLayout(context);
        scrollViewContainer.setOrientation(LinearLayout.VERTICAL);
        
        RelativeLayout.LayoutParams scrollViewContainerLP = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        scrollViewContainer.setLayoutParams(scrollViewContainerLP);
        // A ScrollView holds a single child, so all content goes into this vertical container and
        // can scroll on short screens.
        scrollView.addView(scrollViewContainer);
        
        LayoutParams contentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        contentView.setLayoutParams(contentViewLP);
        
        TextView textViewTitle = new TextView(context);
        // Sizes in sp follow the user's font-size setting; the buttons use 14 sp and the message
        // 18 sp.
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        textViewTitle.setText(context.getResources().getString(R.string.GAME_COMPLETE_TITLE));
        textViewTitle.setTextColor(Color.WHITE);
        textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewTitle.setTypeface(typefaceHeader);
        textViewTitle.setId(1001);
		textViewTitle.setShadowLayer(2, 1, 1, Color.BLACK);
        scrollViewContainer.addView(textViewTitle);

        TextView textViewText = new TextView(context);
        textViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViewText.setText(context.getResources().getString(R.string.GAME_COMPLETE_TEXT));
        textViewText.setTextColor(Color.WHITE);
        textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewText.setId(1002);
        textViewText.setShadowLayer(1, 1, 1, Color.BLACK);
        scrollViewContainer.addView(textViewText);
        
        Button rateButton = new Button(context);
        rateButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.store_item_button));
		rateButton.setTypeface(typefaceHeader);
		rateButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rateButton.setTextColor(Color.WHITE);
		rateButton.setShadowLayer(1, 1, 1, Color.BLACK);
		rateButton.setText(context.getResources().getString(R.string.GAME_LEVEL_COMPLETE_RATE));
		rateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rateButtonClicked();
			}
		});
		scrollViewContainer.addView(rateButton);
		// The cast only works after addView, because that is when the LinearLayout gives the
		// button LinearLayout.LayoutParams; the margins are raw pixels and are not scaled by
		// density.
		LinearLayout.LayoutParams rateButtonLP = (LinearLayout.LayoutParams)rateButton.getLayoutParams();
		rateButtonLP.topMargin = 20;
		rateButtonLP.bottomMargin = 10;
		rateButton.setLayoutParams(rateButtonLP);
		
		Button facebookButton = new Button(context);
		facebookButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.store_item_button));
		facebookButton.setTypeface(typefaceHeader);
		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		facebookButton.setTextColor(Color.WHITE);
		facebookButton.setShadowLayer(1, 1, 1, Color.BLACK);
		facebookButton.setText(context.getResources().getString(R.string.GAME_LEVEL_COMPLETE_FACEBOOK));
		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				facebookButtonClicked();
			}
		});
		scrollViewContainer.addView(facebookButton);
		LinearLayout.LayoutParams facebookButtonLP = (LinearLayout.LayoutParams)facebookButton.getLayoutParams();
		facebookButtonLP.bottomMargin = 10;
		facebookButton.setLayoutParams(facebookButtonLP);
        
        overlay.addView(contentView);
        
        root.addView(overlay);
        
        // Fades from transparent to opaque; setFillAfter keeps the final alpha once the animation
        // ends.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        
        anim.setDuration(500);
        anim.setFillAfter(true);
        overlay.startAnimation(anim);
        
	}
	
	/**
	 * Each handler checks for a listener, so clicks before setEventListener are ignored.
	 */
	private void rateButtonClicked() {
		if (eventListener != null)
			eventListener.rateWordsInAPic();
	}

	private void facebookButtonClicked() {
		if (eventListener != null)
			eventListener.likeOnFacebook();
	}

	private void removeOverlay() {
        // The overlay is removed in onAnimationEnd rather than straight away, so it stays visible
        // for the whole 500 ms fade.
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
		        root.removeView(overlay);				
			}
		});
        overlay.startAnimation(anim);
	}
}
