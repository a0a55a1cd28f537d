/*
 * Builds a full-screen introduction overlay inside the given root layout and walks the user
 * through four pages, each with a title, a text and a picture. showDialog creates every view,
 * keeps the views that change later in fields, records that the introduction was seen, and fades
 * the overlay in. Each tap on the bottom-right button calls closeButtonClicked. It raises
 * currentScreen, turns the scroll area edge-on, swaps in the strings and image of the new page,
 * then turns it back. A tap while on page 4 fades the overlay out and removes it from root.
 * showDialog must run before any tap, because the handlers use the views it creates.
 */
package com.zallavio.wordsinapic.kids.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorListenerAdapter;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.google.analytics.tracking.android.EasyTracker;
import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;

import java.util.ArrayList;

public class IntroductionControl {

  /**
   * Parent that receives the overlay in showDialog and loses it at the end of removeOverlay.
   */
  private RelativeLayout root;
    private Context context;
    private RelativeLayout overlay;
    private RelativeLayout contentView;
    private TextView textViewIntroductionHeader;
    private TextView textViewIntroductionText;
    private ScrollView scrollView;
    private LinearLayout scrollViewContainer;
    private Button closeButton;
    ArrayList<String> skuList = new ArrayList<String>();
    /**
     * Page now shown, from 1 to 4. Page 1 is filled by showDialog, pages 2 to 4 by
     * closeButtonClicked.
     */
    private int currentScreen = 1;
    private ImageView introductionImageView;
    
	/**
	 * Shared by the two halves of the flip: the page speeds up as it turns away and slows down as
	 * it turns back.
	 */
	private Interpolator accelerator = new AccelerateInterpolator();
	private Interpolator decelerator = new DecelerateInterpolator();
	
    public IntroductionControl (Context c, RelativeLayout root) {
      this.context = c;
      this.root = root;
    }
  
  public void showDialog() {
    // Reports a screen view named Introduction through the analytics tracker each time the dialog
    // opens.
    EasyTracker.getTracker().sendView("Introduction");
      Typeface typefaceHeader = Typeface.createFromAsset(context.getAssets(), "fonts/framd.ttf");
      
      // The application object must be a WordsInAPic, or this cast throws ClassCastException. The
      // seen flag is set as soon as the dialog starts, before the user reads any page.
      WordsInAPic wordsInAPic = (WordsInAPic)this.context.getApplicationContext();
      wordsInAPic.setIntroductionSeen();
      
      overlay = new RelativeLayout(this.context);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
        );
      overlay.setLayoutParams(lp);
      // A clickable overlay takes the touches itself, so views of root beneath it do not react
      // while it is shown.
      overlay.setClickable(true);
      overlay.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background));
      int margin = 10;
      float scale = context.getResources().getDisplayMetrics().scaledDensity;
      // The scale is cut to a whole number before multiplying, so a scaledDensity of 1.5 gives 10
      // pixels and 2.0 gives 20.
      margin = margin * (int) scale;
      overlay.setPadding(margin, margin, margin, margin);
      
      contentView = new RelativeLayout(context);
      contentView.setPadding(margin, margin, margin, margin);
      RelativeLayout.LayoutParams contentViewLP = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      contentViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
      contentView.setLayoutParams(contentViewLP);
      
      textViewIntroductionHeader = new TextView(context);
      textViewIntroductionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
      textViewIntroductionHeader.setText(context.getResources().getString(R.string.INTRODUCTION_TITLE));
      textViewIntroductionHeader.setTextColor(Color.WHITE);
      textViewIntroductionHeader.setTypeface(typefaceHeader);
      // Id 1000 is the anchor for the BELOW rule of the scroll view further down.
      textViewIntroductionHeader.setId(1000);
      textViewIntroductionHeader.setShadowLayer(1, 1, 1, Color.BLACK);
      contentView.addView(textViewIntroductionHeader);

      closeButton = new Button(context);
      // Id 1004 is the anchor for the ABOVE rule of the scroll view.
      closeButton.setId(1004);
      closeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.orange_small));
      closeButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/LilitaOne-Regular.ttf"));
      closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
      closeButton.setTextColor(Color.WHITE);
      closeButton.setShadowLayer(1, 1, 1, Color.BLACK);
      closeButton.setText(context.getResources().getString(R.string.INTRODUCTION_NEXT));
      closeButton.setOnClickListener(new OnClickListener()
        {
      @Override
      public void onClick(View v)
      {
        closeButtonClicked();
      }
      });
      contentView.addView(closeButton);
      RelativeLayout.LayoutParams closeButtonLP = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );

      closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      closeButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      // The 5 is raw pixels, not scaled by density.
      closeButtonLP.setMargins(0, 5, 0, 0);
      closeButton.setLayoutParams(closeButtonLP);

      scrollView = new ScrollView(context);
      scrollView.setPadding(0, 10, 5, 5);
      scrollView.setId(1003);
      RelativeLayout.LayoutParams scrollViewLP = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
      );
      // The scroll view fills only the space between the header and the button, so long page text
      // scrolls instead of pushing the button off screen.
      scrollViewLP.addRule(RelativeLayout.BELOW, 1000);
      scrollViewLP.addRule(RelativeLayout.ABOVE, 1004);
      scrollView.setLayoutParams(scrollViewLP);
      contentView.addView(scrollView);
      scrollViewContainer = new LinearLayout(context);
      scrollViewContainer.setOrientation(LinearLayout.VERTICAL);
      RelativeLayout.LayoutParams scrollViewContainerLP = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
      );
      scrollViewContainer.setLayoutParams(scrollViewContainerLP);
      scrollView.addView(scrollViewContainer);
      
      // The field is reused here, so from this point it refers to the page title rather than the
      // big header. closeButtonClicked changes this title, and the header keeps its text.
      textViewIntroductionHeader = new TextView(context);
      textViewIntroductionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);
      textViewIntroductionHeader.setText(context.getResources().getString(R.string.INTRODUCTION_SCREEN1_TITLE ));
      textViewIntroductionHeader.setTextColor(Color.WHITE);
      textViewIntroductionHeader.setTypeface(typefaceHeader);
      textViewIntroductionHeader.setId(1001);
      textViewIntroductionHeader.setShadowLayer(1, 1, 1, Color.BLACK);
      scrollViewContainer.addView(textViewIntroductionHeader);
      
      
      textViewIntroductionText = new TextView(context);
      textViewIntroductionText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
      textViewIntroductionText.setText(context.getResources().getString(R.string.INTRODUCTION_SCREEN1_TEXT));
      textViewIntroductionText.setTextColor(Color.WHITE);
      textViewIntroductionText.setId(1001);
      textViewIntroductionText.setShadowLayer(1, 1, 1, Color.BLACK);
      // The 20 pixels of bottom padding keep the text apart from the picture below it.
      textViewIntroductionText.setPadding(0, 0, 0, 20);
      scrollViewContainer.addView(textViewIntroductionText);

      // Page 1 shows no picture, because the image is only set from page 2 on.
      introductionImageView = new ImageView(context);
      introductionImageView.setAdjustViewBounds(true);
      introductionImageView.setScaleType(ScaleType.CENTER_INSIDE);
      scrollViewContainer.addView(introductionImageView);  
    
      // A square box one third of the screen width, so on a 720 pixel wide screen the picture fits
      // in 240 by 240 pixels.
      LinearLayout.LayoutParams introductionImageViewLP = new LinearLayout.LayoutParams(
              context.getResources().getDisplayMetrics().widthPixels / 3,
              context.getResources().getDisplayMetrics().widthPixels / 3);
      introductionImageView.setLayoutParams(introductionImageViewLP);
      overlay.addView(contentView);
      root.addView(overlay);
    
      AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
      anim.setDuration(500);
      // Fades in over 500 ms and keeps the end value once the animation is over.
      anim.setFillAfter(true);
      overlay.startAnimation(anim);
    
  }
  
  /**
   * Fades the overlay out over 500 ms and detaches it from root only when the fade ends, so it
   * stays visible and keeps catching touches during the fade.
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
   * Taps on pages 1 to 3 flip to the next page, and a tap on page 4 closes. So four taps take the
   * user through pages 2, 3 and 4 and then remove the overlay.
   */
  private void closeButtonClicked() {
    if(currentScreen < 4) {
      currentScreen++;
      // Rotate the page out, swap its content, then rotate it back in
      ObjectAnimator visToInvis = ObjectAnimator.ofFloat(scrollView, "rotationY", 0f, 90f);
	  // 250 ms out plus 250 ms back in makes each flip take half a second.
	  visToInvis.setDuration(250);
	  visToInvis.setInterpolator(accelerator);
		
	  // Starts at -90 degrees so the new page turns in from the opposite edge to face the user. It
	  // is final because the first listener starts it.
	  final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(scrollView, "rotationY", -90f, 0f);
	  invisToVis.setDuration(250);
	  invisToVis.setInterpolator(decelerator);
	    
	  // At 90 degrees the page is edge-on and cannot be seen, so the content swap done here is
	  // hidden.
	  visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
		    public void onAnimationEnd(Animator anim) {
				// The keys come from the page number, for example INTRODUCTION_SCREEN3_TITLE.
				// Pages 2 to 4 each need a TITLE and a TEXT string in package
				// com.zallavio.wordsinapic.kids. Otherwise getIdentifier returns 0 and getString
				// throws Resources.NotFoundException.
				String titleKey = "INTRODUCTION_SCREEN" + currentScreen +"_TITLE";
				String textKey = "INTRODUCTION_SCREEN" + currentScreen +"_TEXT";
				
				int titleIdentifier = context.getResources().getIdentifier(titleKey, "string", "com.zallavio.wordsinapic.kids");
				int textIdentifier = context.getResources().getIdentifier(textKey, "string", "com.zallavio.wordsinapic.kids");
				
       	      String title = context.getResources().getString(titleIdentifier);
    	      String text = context.getResources().getString(textIdentifier);    	      
    	      // On the last page the button switches to the close label, since the next tap goes
    	      // to removeOverlay.
    	      if(currentScreen == 4) {
    	    	  closeButton.setText(context.getResources().getString(R.string.INTRODUCTION_CLOSE));
    	      }
    	      textViewIntroductionHeader.setText(title);
    	      textViewIntroductionText.setText(text);
    	      
    	      // Picks the drawable for the new page, replacing the empty picture of page 1 from
    	      // page 2 on.
    	      if(currentScreen == 2) {
    	    	  introductionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.introduction_step2_image));
    	      } else if(currentScreen == 3) {
    	    	  introductionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.introduction_step3_image));
      	      } else if(currentScreen == 4) {
      	    	  introductionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.introduction_step4_image));
      	      }
    	      
    	      // Started only after the swap, so the page turns back in already showing the new
    	      // content.
    	      invisToVis.start();
			}
		});
  
	  invisToVis.addListener(new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator anim) {
			// The button stays disabled through both halves of the flip and comes back on only
			// here.
			closeButton.setEnabled(true);
		}
	  });

	  // A second tap during the flip would raise the counter again and skip a page
	  closeButton.setEnabled(false);
	  // Called after both listeners are attached, so both end handlers run.
	  visToInvis.start();
	    
    } else {
    	removeOverlay();
    }
	
  }
  
  private void flipImageView(ImageView iv, Bitmap bmp) {
	
  }
}
