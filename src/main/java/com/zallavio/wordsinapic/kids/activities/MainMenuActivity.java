/*
 * Main menu screen: it shows the player's level and that level's picture cut to a frame shape, and
 * lets the player pick a language and difficulty, toggle game sounds and start the game. Level,
 * difficulty, locale, sounds and background music all live on the WordsInAPic application object,
 * which every method reads and writes. A language or difficulty change is stored there, and then
 * the activity finishes and relaunches its own intent to rebuild itself. The level shown in the
 * action bar is set from both onResume and onCreateOptionsMenu, because either may run first.
 */
package com.zallavio.wordsinapic.kids.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;
import com.zallavio.wordsinapic.kids.controls.IntroductionControl;
import com.zallavio.wordsinapic.kids.models.AppLocale;

import java.util.ArrayList;

public class MainMenuActivity extends SherlockActivity {
    /**
     * Stays null until onCreateOptionsMenu runs; updateLevel does nothing while it is null.
     */
    private Menu menu;

    public ArrayList<AppLocale> appLocales;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mainmenu);

	getSupportActionBar().setDisplayShowTitleEnabled(false);
	getSupportActionBar().setBackgroundDrawable(
		getResources().getDrawable(R.drawable.action_bar_bg));

	Typeface typeface = Typeface.createFromAsset(getAssets(),
		"fonts/LilitaOne-Regular.ttf");
	Button playButton = (Button) findViewById(R.id.mainMenu_playButton);
	playButton.setTypeface(typeface);
	playButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		goToGame();
	    }
	});

	TextView currentLevelTextView = (TextView) findViewById(R.id.mainMenu_currentLevel);
	currentLevelTextView.setTypeface(typeface);

	WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	currentLevelTextView.setText(String.valueOf(app.getLevel()));

	Spinner spinnerLocale = (Spinner) findViewById(R.id.mainMenu_spinnerLocales);
	// The order of these entries decides the index that the matching loop below produces.
	AppLocale[] locales = new AppLocale[] {
		new AppLocale("Dansk", "da"),
		new AppLocale("English (US)", "en"),
		new AppLocale("English (UK)", "en-rGB"),
		new AppLocale("Norsk", "nb"), new AppLocale("Svenska", "sv") };
	ArrayAdapter<AppLocale> adapterLocales = new ArrayAdapter<AppLocale>(
		this, R.layout.locale_item,
		locales);
	adapterLocales
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinnerLocale.setAdapter(adapterLocales);
	Configuration conf = getBaseContext().getResources().getConfiguration();
	// Find the spinner entry matching the current configuration locale
	int currentCulture = 0;
	// Counts entries until one matches the configuration locale. For example, with en_GB, "da" and
	// then "en" are skipped because the country is GB, and the loop breaks at "en-rGB" with index
	// 2. With sv it stops at index 4, and an unlisted language runs to 5.
	for (AppLocale appLoc : locales) {
	    if (conf.locale.getLanguage().equals("en")) {
		if (conf.locale.getCountry().equals("GB")
			&& appLoc.Code.equals("en-rGB"))
		    break;
		if (appLoc.Code.equals("en")
			&& !conf.locale.getCountry().equals("GB"))
		    break;

	    } else if (appLoc.Code.toLowerCase().equals(
		    conf.locale.getLanguage().toLowerCase()))
		break;
	    currentCulture++;
	}
	// No entry matched, so Dansk at index 0 is selected.
	if (currentCulture >= locales.length) {
	    currentCulture = 0;
	}

	spinnerLocale.setSelection(currentCulture);
	// localeChanged restarts only when the selection differs from the current configuration, so
	// reporting the preselected entry does not cause a restart.
	spinnerLocale
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
			    int position, long id) {

			localeChanged();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
	Spinner spinnerDifficulty = (Spinner) findViewById(R.id.mainMenu_spinnerDifficulty);
	// AppLocale is reused as a label/code pair here; the codes 1 to 3 equal the spinner position
	// plus one.
	AppLocale[] difficulties = new AppLocale[] {
		new AppLocale(getResources().getString(R.string.DIFF_EASY), "1"),
		new AppLocale(getResources().getString(R.string.DIFF_MEDIUM), "2"),
		new AppLocale(getResources().getString(R.string.DIFF_HARD), "3") };
	ArrayAdapter<AppLocale> adapterDifficulties = new ArrayAdapter<AppLocale>(
		this, R.layout.locale_item,
		difficulties);
	adapterDifficulties
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spinnerDifficulty.setAdapter(adapterDifficulties);
	int currentDifficulty = app.getDifficulty();
	// Stored difficulty 1, 2 or 3 maps to position 0, 1 or 2.
	spinnerDifficulty.setSelection(currentDifficulty - 1);
	spinnerDifficulty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view,
		    int position, long id) {

		difficultyChanged();
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
	});
	loadImage();
    }

    /**
     * Finds the drawable named "level_<n>" by name, where getIdentifier returns 0 if none exists.
     * It masks that picture into the frame shape and builds a separate semi-transparent frame
     * layer for the border view.
     */
    private void loadImage() {
	WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	TextView currentLevelTextView = (TextView) findViewById(R.id.mainMenu_currentLevel);
	int level = app.getLevel();
	currentLevelTextView.setText(String.valueOf(level));
	String lvl = "level_" + level;
	int imgResourceID = this.getResources().getIdentifier(lvl, "drawable",
		"com.zallavio.wordsinapic.kids");

	// MAX_LEVELS is kept as a string resource and parsed to an int.
	int maxLevel = Integer.parseInt(this.getResources().getString(R.string.MAX_LEVELS));

	ImageView imageView = (ImageView) this
		.findViewById(R.id.mainMenu_imageView);

	ImageView imageViewBorder = (ImageView) this
		.findViewById(R.id.mainMenu_imageView_border);

	// Mask the main-image with a border
	Bitmap imageBitmap = null;

	// Past the last level, the fixed zallavio image replaces the level picture.
	if (level > maxLevel) {
	    imageBitmap = drawableToBitmap(this.getResources().getDrawable(
		    R.drawable.zallavio));
	} else {
	    if (imgResourceID != 0) {
		imageBitmap = drawableToBitmap(this.getResources().getDrawable(
			imgResourceID));
	    }
	}

	Canvas c = new Canvas();
	Bitmap maskBitmap = drawableToBitmap(this.getResources().getDrawable(
		R.drawable.mainmenu_image_mask));
	// The result takes the mask's size, and the picture is centred on it by integer division. For
	// example, a 300x300 mask and a 200x100 picture give an offset of (50, 100).
	Bitmap resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(),
		maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	c.setBitmap(resultBitmap);
	Paint paint = new Paint();
	paint.setFilterBitmap(false);
	c.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
	c.drawBitmap(imageBitmap, (maskBitmap.getWidth() - imageBitmap
		.getWidth()) / 2, (maskBitmap.getHeight() - imageBitmap
		.getHeight()) / 2, paint);
	// DST_IN keeps the already drawn pixels only where the mask is opaque, scaling their alpha by
	// the mask's alpha, so the picture takes the mask's shape.
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	c.drawBitmap(maskBitmap, 0f, 0f, paint);
	// Clears the mode so this paint draws normally again.
	paint.setXfermode(null);
	imageView.setImageBitmap(resultBitmap);
	// Done the mask

	// Add border to the main-image
	c = new Canvas();
	resultBitmap = Bitmap.createBitmap(maskBitmap.getWidth(),
		maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	c.setBitmap(resultBitmap);
	paint = new Paint();
	paint.setFilterBitmap(false);
	// White at alpha 200 out of 255, cut by the same mask, yields a translucent frame the size and
	// shape of the picture.
	c.drawARGB(200, 0xFF, 0xFF, 0xFF);

	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	c.drawBitmap(maskBitmap, 0f, 0f, paint);
	paint.setXfermode(null);
	imageViewBorder.setImageBitmap(resultBitmap);
	// Done the border

    }

    /**
     * A BitmapDrawable hands back its own backing bitmap. Any other drawable is rendered at its
     * intrinsic size, and a drawable reporting -1 for that size gives createBitmap a non-positive
     * dimension, which it rejects.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
	Bitmap bitmap;

	if (drawable instanceof BitmapDrawable) {
	    bitmap = ((BitmapDrawable) drawable).getBitmap();
	} else {
	    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
		    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	}
	return bitmap;
    }

    private void localeChanged() {
	Spinner spinnerLocale = (Spinner) findViewById(R.id.mainMenu_spinnerLocales);

	AppLocale selectedLocale = (AppLocale) spinnerLocale.getSelectedItem();
	Configuration conf = getBaseContext().getResources().getConfiguration();

	// && binds tighter than ||, so this restarts when the two-letter language differs, when
	// switching to en-rGB from a non-GB country, or when switching to plain en from GB. For
	// example, with current en_GB and "en" chosen, only the last clause is true. Every code has at
	// least two characters, so substring(0, 2) is in range.
	if (!conf.locale.getLanguage().toLowerCase()
		.equals(selectedLocale.Code.substring(0, 2).toLowerCase())
		|| !conf.locale.getCountry().equals("GB")
		&& selectedLocale.Code.equals("en-rGB")
		|| (selectedLocale.Code.equals("en") && conf.locale
			.getCountry().equals("GB"))) {

	    WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	    app.setLocale(selectedLocale.Code);
	    Intent intent = getIntent();
	    // Relaunching the same intent rebuilds the screen after the new setting is stored.
	    finish();
	    startActivity(intent);
	}
    }

    private void difficultyChanged() {
	Spinner spinnerDifficulty = (Spinner) findViewById(R.id.mainMenu_spinnerDifficulty);

	WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	// Position 0 to 2 becomes difficulty 1 to 3. Comparing with the stored value keeps the initial
	// selection callback from restarting the activity in a loop.
	int newDiff = spinnerDifficulty.getSelectedItemPosition() + 1;
	if (app.getDifficulty() != newDiff) {
	    app.setDifficulty(newDiff);
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}

    }

    /**
     * Writes the level into the action bar item's custom view, which only exists once the options
     * menu has been inflated.
     */
    private void updateLevel() {
	if (menu != null) {
	    WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	    MenuItem item = menu.findItem(R.id.level_menu_item);
	    TextView tv = (TextView) item.getActionView().findViewById(
		    R.id.level_menu_item_text);
	    tv.setText(String.valueOf(app.getLevel()));
	    Typeface type = Typeface.createFromAsset(getAssets(),
		    "fonts/LilitaOne-Regular.ttf");
	    tv.setTypeface(type);
	    item.getActionView().setOnClickListener(
		    new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		    });
	}
    }

    @Override
    public void onStart() {
	super.onStart();
	// Analytics tracking is started here and paired with activityStop in onStop.
	EasyTracker.getInstance().activityStart(this);
	EasyTracker.getTracker().sendView("Main menu");

    }

    @Override
    public void onStop() {

	super.onStop();
	EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	// Background music is stopped on every pause and started again in onResume.
	app.stopBackground();
    }

    @Override
    public void onResume() {
	super.onResume();

	TextView currentLevelTextView = (TextView) findViewById(R.id.mainMenu_currentLevel);
	final WordsInAPic app = (WordsInAPic) this.getApplicationContext();

	app.playBackground();

	int level = app.getLevel();
	int maxLevel =  Integer.parseInt(this.getResources().getString(R.string.MAX_LEVELS));
	
	// Beyond the last level the number is hidden, and loadImage shows the fixed zallavio image
	// instead.
	if(level > maxLevel){
	    currentLevelTextView.setVisibility(View.GONE);
	}else{	    
	    currentLevelTextView.setVisibility(View.VISIBLE);
	    currentLevelTextView.setText(String.valueOf(level));
	}

	loadImage();

	CheckBox soundsCheckBox = (CheckBox) findViewById(R.id.mainMenu_soundsCheckBox);
	// The checkbox is refreshed from stored settings on each resume, and the listener writes
	// toggles back to the application object.
	soundsCheckBox.setChecked(app.getGameSounds(this));

	soundsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		app.setGameSounds(isChecked);
	    }
	});

	// The introduction dialog is attached to the root layout and shown on every resume until the
	// application records that it has been seen.
	if (!app.isIntroductionSeen()) {
	    IntroductionControl introduction = new IntroductionControl(this, (RelativeLayout) findViewById(R.id.rootLayout));

	    introduction.showDialog();
	}
	// Also called from onCreateOptionsMenu, because the menu may not exist yet at this point.
	updateLevel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

	MenuInflater inflater = getSupportMenuInflater();
	inflater.inflate(R.menu.menu_mainmenu, menu);
	this.menu = menu;

	updateLevel();

	return true;
    }

    private void goToGame() {

	WordsInAPic app = (WordsInAPic) this.getApplicationContext();
	// Runs before startActivity, and so before this activity's onPause calls stopBackground.
	app.disableBgStop();
	Intent gameIntent = new Intent(this, GameActivity.class);
	startActivity(gameIntent);
    }

}
