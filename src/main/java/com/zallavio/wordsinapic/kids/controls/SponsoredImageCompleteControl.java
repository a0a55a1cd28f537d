/*
 * Shows a dimmed full-screen prompt in the given root with a title, a message and two buttons, all
 * texts coming from the constructor. showDialog builds the views and fades them in. The bottom
 * button reports true and the one stacked above it reports false, through complete on the listener
 * if one is set. After either report the overlay fades out and is detached from root. Each
 * showDialog call builds new views, and the overlay field holds only the latest one, which is the
 * one removeOverlay removes.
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
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.R;

import java.util.ArrayList;

public class SponsoredImageCompleteControl {

    private Context context;
    private String title;
    private String message;
    private String yesText;
    private String noText;
    private RelativeLayout overlay;
    protected AnimationSet coinsToWalletAnimation;
    ArrayList<String> skuList = new ArrayList<String>();
    private RelativeLayout root;
    /**
     * Optional. When it is null, both buttons only close the overlay.
     */
    private SponsoredImageCompleteControlEventListener eventListener;
    
    /**
     * Only stores the texts; no view is built until showDialog.
     */
    public SponsoredImageCompleteControl (Context c, RelativeLayout root, String title, String message, String yesText, String noText) {
      this.context = c;
      this.root = root;
      this.title = title;
      this.message = message;
      this.yesText = yesText;
      this.noText = noText;
    }
    
    public void setEventListener(SponsoredImageCompleteControlEventListener eventListener) {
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
      // The scale is cut to a whole number first, so a scaledDensity of 1.5 gives 10 pixels at the
      // sides and 30 at top and bottom.
      int padding = 10 * (int) scale;
      overlay.setPadding(padding, padding * 3, padding, padding * 3);
      overlay.setClipToPadding(false);
      
      RelativeLayout contentView = new RelativeLayout(context);
      contentView.setPadding(padding, padding, padding, padding);
      LayoutParams contentViewLP = new LayoutParams(LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT);
      contentViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
      contentView.setLayoutParams(contentViewLP);
      
      TextView textViewTitle = new TextView(context);
      textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
      textViewTitle.setText(this.title);
      textViewTitle.setTextColor(Color.WHITE);
      textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
      textViewTitle.setTypeface(typefaceHeader);
      // Id 1001 anchors the BELOW rule of the message view.
      textViewTitle.setId(1001);
      textViewTitle.setShadowLayer(2, 1, 1, Color.BLACK);
      contentView.addView(textViewTitle);
      LayoutParams textViewTitleLP = (LayoutParams) textViewTitle.getLayoutParams();
      textViewTitleLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      textViewTitle.setLayoutParams(textViewTitleLP);
      
      TextView textViewText = new TextView(context);
      textViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
      textViewText.setText(this.message);
      textViewText.setTextColor(Color.WHITE);
      textViewText.setGravity(Gravity.CENTER_HORIZONTAL);
      textViewText.setId(1002);
      textViewText.setShadowLayer(1, 1, 1, Color.BLACK);
      contentView.addView(textViewText);
      LayoutParams textViewTextLP = (LayoutParams) textViewText.getLayoutParams();
      // The message sits one padding below the title, for example 20 pixels when padding is 20.
      textViewTextLP.topMargin = padding;
      textViewTextLP.addRule(RelativeLayout.BELOW, 1001);
      textViewTextLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      textViewText.setLayoutParams(textViewTextLP);
      
      
      Button goToTargetButton = new Button(context);
      goToTargetButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.store_item_button));
      goToTargetButton.setTypeface(typefaceHeader);
      goToTargetButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
      // Id 1003 anchors the ABOVE rule of the close button.
      goToTargetButton.setId(1003);
      goToTargetButton.setTextColor(Color.WHITE);
      goToTargetButton.setShadowLayer(1, 1, 1, Color.BLACK);
      goToTargetButton.setText(this.yesText);
      goToTargetButton.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
      {
    	  goToTarget();
      }
      });
      overlay.addView(goToTargetButton);
      LayoutParams goToTargetButtonLP = (LayoutParams) goToTargetButton.getLayoutParams();
      // Placed inside the overlay's bottom padding plus its own margin. With padding 20 that is 60
      // plus 20, so 80 pixels above the overlay's bottom edge.
      goToTargetButtonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      goToTargetButtonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      goToTargetButtonLP.leftMargin = padding;
      goToTargetButtonLP.rightMargin = padding;
      goToTargetButtonLP.bottomMargin = padding;
      goToTargetButton.setLayoutParams(goToTargetButtonLP);

      Button closeAdButton = new Button(context);
      closeAdButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.store_item_button));
      closeAdButton.setTypeface(typefaceHeader);
      closeAdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
      closeAdButton.setId(1004);
      closeAdButton.setTextColor(Color.WHITE);
      closeAdButton.setShadowLayer(1, 1, 1, Color.BLACK);
      closeAdButton.setText(this.noText);
      closeAdButton.setOnClickListener(new OnClickListener()
      {
      @Override
      public void onClick(View v)
      {
    	  closeAd();
      }
      });
      overlay.addView(closeAdButton);
      LayoutParams closeAdButtonLP = (LayoutParams) closeAdButton.getLayoutParams();
      // Stacks this button right above the target button, padding / 2 apart, for example 10 pixels
      // when padding is 20.
      closeAdButtonLP.addRule(RelativeLayout.ABOVE, 1003);
      closeAdButtonLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
      closeAdButtonLP.leftMargin = padding;
      closeAdButtonLP.rightMargin = padding;
      closeAdButtonLP.bottomMargin = padding / 2;
      closeAdButton.setLayoutParams(closeAdButtonLP);
      
      // Added after both buttons, so contentView draws above them.
      overlay.addView(contentView);
      root.addView(overlay);
      
      AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
      anim.setDuration(500);
      anim.setFillAfter(true);
      // Fades in over 500 ms and keeps the end value once the animation is over.
      overlay.startAnimation(anim);    
    }

    /**
     * Reports true, then closes. The listener runs before the fade begins.
     */
    private void goToTarget() {
    	if(this.eventListener != null) {
    		this.eventListener.complete(true);
    	}
    	removeOverlay();
    }
    
    /**
     * Reports false, then closes the same way as goToTarget.
     */
    private void closeAd() {
    	if(this.eventListener != null) {
    		this.eventListener.complete(false);
    	}
    	removeOverlay();
    }
    
    /**
     * Detaches the overlay only once the 500 ms fade ends. During the fade it is still attached,
     * and its buttons are still shown.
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
     * complete receives true from the yes button and false from the no button, once for each tap.
     */
    public interface SponsoredImageCompleteControlEventListener {
    	public void complete(boolean goToTarget);
    }
}
