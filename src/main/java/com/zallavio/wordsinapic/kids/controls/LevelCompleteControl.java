/*
 * Shows a dimmed full-screen overlay in the given root with a face picture and a next-level
 * button, and removes it when the button is tapped. showDialog builds the overlay and fades it in.
 * A background thread then waits one second before making the face visible and scaling it up on
 * the UI thread. A tap tells the listener, if one is set, to load the next level, then fades the
 * overlay out and detaches it.
 */
package com.zallavio.wordsinapic.kids.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zallavio.wordsinapic.kids.R;

import java.util.ArrayList;

public class LevelCompleteControl {

    private Context context;
    private RelativeLayout overlay;
    protected AnimationSet coinsToWalletAnimation;
    ArrayList<String> skuList = new ArrayList<String>();
    private RelativeLayout root;
    /**
     * Optional. When it is null, the next button only closes the overlay.
     */
    private LevelCompleteControlEventListener eventListener;
    
    public LevelCompleteControl (Context c, RelativeLayout root) {
      this.context = c;
      this.root = root;
    }
    
    public void setEventListener(LevelCompleteControlEventListener eventListener) {
    	this.eventListener = eventListener;
    }
    
    public void showDialog() {
      Typeface typefaceHeader = Typeface.createFromAsset(context.getAssets(), "fonts/LilitaOne-Regular.ttf");
      overlay = new RelativeLayout(context);
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT);
      overlay.setLayoutParams(lp);
      overlay.setClickable(true);
      // ARGB color: black with alpha 0xdd, 221 of 255, so the screen behind stays faintly visible.
      overlay.setBackgroundColor(0xdd000000);
      float scale = context.getResources().getDisplayMetrics().scaledDensity;
      // The scale is cut to a whole number first, so a scaledDensity of 2.0 gives 20 pixels at the
      // sides and 60 at top and bottom.
      int padding = 10 * (int) scale;
      overlay.setPadding(padding, padding * 3, padding, padding * 3);
      // Lets children draw into the padding band instead of being clipped at its edge.
      overlay.setClipToPadding(false);
      
      RelativeLayout contentView = new RelativeLayout(context);
      contentView.setPadding(padding, padding, padding, padding);
      LayoutParams contentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT);
      contentViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
      contentView.setLayoutParams(contentViewLP);
      
      // Intrinsic width of the face drawable, used for both pivot coordinates of the scale
      // animation below.
      final int w = context.getResources().getDrawable(R.drawable.complete_face).getIntrinsicWidth();
      final ImageView faceImageView = new ImageView(context);
      faceImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.complete_face));
      // Hidden and taking no space until the delayed pop-in makes it visible.
      faceImageView.setVisibility(View.GONE);      
      overlay.addView(faceImageView);
      // addView gave the image default RelativeLayout params, which is why this cast works.
      // Reading them before addView would return null.
      LayoutParams faceImageViewLP = (LayoutParams) faceImageView.getLayoutParams();
      faceImageViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
      faceImageViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      faceImageViewLP.topMargin = padding;
      faceImageView.setLayoutParams(faceImageViewLP);
      
      Button nextButton = new Button(context);
      nextButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_level));
      nextButton.setTypeface(typefaceHeader);
      nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
      nextButton.setId(1003);
      nextButton.setTextColor(Color.WHITE);
      nextButton.setShadowLayer(1, 1, 1, Color.BLACK);
      // With no text, the button shows only its background drawable.
      nextButton.setText("");
      nextButton.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
      {
            nextButtonClicked();
      }
      });
      overlay.addView(nextButton);
      LayoutParams nextButtonLP = (LayoutParams) nextButton.getLayoutParams();
      nextButtonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      nextButtonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      nextButtonLP.leftMargin = padding;
      nextButtonLP.rightMargin = padding;
      nextButtonLP.bottomMargin = padding;
      nextButton.setLayoutParams(nextButtonLP);
      // Added after the button, so contentView draws above it.
      overlay.addView(contentView);
      root.addView(overlay);
      
      AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
      anim.setDuration(500);
      anim.setFillAfter(true);
      overlay.startAnimation(anim);
              
            // Pop the face in after a short delay
            new Thread(
                    new Runnable() {
                            public void run() {
                                    try{
                                            // Grows from zero to full size around the point (w/2,
                                            // w/2) in pixels. With a square picture, that point is
                                            // its center.
                                            ScaleAnimation animFace = new ScaleAnimation(0, 1, 0, 1, w/2.0f,w/2.0f);
                                            animFace.setDuration(500);
                                            animFace.setFillAfter(true);

                                            // Sleeping on this thread keeps the UI thread free,
                                            // and after one second the 500 ms fade-in is over. The
                                            // cast below needs the context to be an Activity. An
                                            // interrupt ends the thread and the face stays hidden.
                                            Thread.sleep( 1000 );
                                            
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                	// Visibility must change first, since a GONE view
                                                	// does not draw its animation.
                                                	faceImageView.setVisibility(View.VISIBLE);  
                                                	faceImageView.startAnimation(animFace);
                                                }
                                            });
                                    }catch(InterruptedException e){
                                    }
                            }
                    }
            ).start();
    }

    /**
     * The listener hears of the tap before the fade starts, so the next level can load under the
     * fading overlay.
     */
    private void nextButtonClicked() {
    	if(this.eventListener != null) {
    		this.eventListener.loadNextLevel();
    	}
    	removeOverlay();
    }
    
    /**
     * Removal waits for the end of the 500 ms fade. Until then the overlay stays attached,
     * clickable and covering root.
     */
    private void removeOverlay() { 
      AlphaAnimation anim = new AlphaAnimation(1.0f,0.0f);
      anim.setDuration(500);
      anim.setAnimationListener(
      new Animation.AnimationListener() {
                      @Override
                      public void onAnimationEnd(Animation animation) {
                              root.removeView(overlay);
                      }

                      @Override
                      public void onAnimationRepeat(Animation animation) {
                      }

                      @Override
                      public void onAnimationStart(Animation animation) {
                      }});
      overlay.startAnimation(anim); 
    }
    
    /**
     * Callbacks for the host. This class itself calls only loadNextLevel.
     */
    public interface LevelCompleteControlEventListener {
    	public void loadNextLevel();
    	public void checkoutFriends();
    	public void bragLevelComplete();
    }
}
