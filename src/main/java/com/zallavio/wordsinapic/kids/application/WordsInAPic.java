/*
 * Holds app-wide state for the game: settings stored in one SharedPreferences file, a chosen
 * locale forced onto the app's resources, and MediaPlayer instances for sound effects, plus
 * starting and stopping a background sound service. onCreate applies or records the saved
 * language, builds the effect players, then stamps the install time once. Level progress and saved
 * level state are keyed by the LANGUAGE_CODE string resource plus getDifficulty(), so changing
 * language or difficulty switches which progress is read and written. Only playBackground, playBee
 * and playLevelSound check the gameSounds setting; the other effect methods play regardless.
 */
package com.zallavio.wordsinapic.kids.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;

import com.zallavio.wordsinapic.kids.R;
import com.zallavio.wordsinapic.kids.services.BackgroundSoundService;

import java.util.Date;
import java.util.Locale;

public class WordsInAPic extends Application {
	
	/**
	 * Stays null until onCreate overrides the language or setLocale runs; while null,
	 * onConfigurationChanged leaves the system locale in place.
	 */
	private Locale locale = null;
	
	/**
	 * Built once in setupSounds and reused; each play method restarts its player from the start if
	 * it is already playing.
	 */
	private MediaPlayer mPlayerAchievementComplete;
	private MediaPlayer mPlayerComplete;
	private MediaPlayer mPlayerCorrect;
	private MediaPlayer mPlayerIncorrect;
	private MediaPlayer mPlayerFlip;
	private MediaPlayer mPlayerDrop;
	private MediaPlayer mPlayerBee;
	
	/**
	 * Every getSharedPreferences call in this class uses this name with mode 0 (MODE_PRIVATE), so
	 * all settings share one file.
	 */
	private static final String PREFS_NAME = "WordsInAPicSettingsFile";

	private Intent backgroundSoundService;
	
	public static boolean AMAZON = false;
	
	/**
	 * Stops playBackground from starting the service twice; cleared only when stopBackground
	 * actually stops it.
	 */
	boolean playingBG = false;
	
	public interface ZallavioDBSyncCompletedListener {
		public void syncCompleted();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The incoming configuration carries the system locale, so the chosen one is written back
		// into it to keep the app's language after a configuration change.
		if (locale != null)
		{
			newConfig.locale = locale;
			Locale.setDefault(locale);
			getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics()); 
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = settings.getString("SELECTED_LANGUAGE", "");
        // Overrides only when a language was saved and differs from the resources' language;
        // "en-rGB" never equals the plain "en" that getLanguage returns, so it always takes this
        // branch and becomes language en, country GB.
        if (!"".equals(lang) && !config.locale.getLanguage().equals(lang))
        {
    		// set the locale of the app overriding the system
    		// e.g. en-rGB on spanish phone
        	if (lang.equals("en-rGB"))
        		locale = new Locale("en", "GB");
    		else 
		        locale = new Locale(lang);
	        Locale.setDefault(locale);
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        else
        {
        	// Reached when nothing is saved or the saved language already matches; records the
        	// language the resources resolved to, and locale stays null.
        	SharedPreferences.Editor editor = settings.edit();
    		editor.putString("SELECTED_LANGUAGE", getBaseContext().getResources().getString(R.string.LANGUAGE_CODE));
    		editor.commit();
        }
        
        setupSounds();
        
        // set the install time if required
    	if (getInstallTime() == -1)
    		setInstallTime();
	}
		
	
	public long getInstallTime() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// -1 marks an install time that was never written.
		return settings.getLong("install_time", -1);
	}
	
	public void setInstallTime() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stored in seconds: milliseconds since the epoch divided by 1000.
		editor.putLong("install_time", new Date().getTime() / 1000);
		editor.commit();
	}
	
	public void saveLevelState(String serializedState) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The key combines language and difficulty; if LANGUAGE_CODE were "es" and difficulty 2,
		// it would be "level_state_es_2".
		editor.putString("level_state_"+ getResources().getString(R.string.LANGUAGE_CODE) + "_" + getDifficulty(), serializedState);
		editor.commit();
	}
	
	public String getLevelState() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Returns null when nothing was saved for the current language and difficulty.
		return settings.getString("level_state_"+ getResources().getString(R.string.LANGUAGE_CODE) + "_" + getDifficulty(), null);
	}
	
	public void setHasPurchased() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// One flag for any coin purchase, separate from the per-SKU flags written by setPurchased.
		editor.putBoolean("has_purchased_coins", true);
		editor.commit();
	}
	
	public boolean hasPurchased() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("has_purchased_coins", false);
	}
	
	public void setIntroductionSeen() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("introduction_seen", true);
		editor.commit();
	}
	
	public boolean isIntroductionSeen() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean("introduction_seen", false);
	}
	
	/**
	 * Saves the choice and applies it at once; "en-rGB" is mapped to language en with country GB
	 * as in onCreate, and any other value is used as a bare language code.
	 */
	public void setLocale(String selectedLocale) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SELECTED_LANGUAGE", selectedLocale);
		editor.commit();

		Configuration config = getBaseContext().getResources().getConfiguration();
    	if (selectedLocale.equals("en-rGB"))
    		locale = new Locale("en", "GB");
    	else 
	        locale = new Locale(selectedLocale);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	public void setupSounds()
	{
		// Both players load the same sound but are separate instances, so either can play without
		// cutting off the other.
		mPlayerAchievementComplete = MediaPlayer.create(this, R.raw.complete);
		mPlayerComplete = MediaPlayer.create(this, R.raw.complete);
		mPlayerCorrect = MediaPlayer.create(this, R.raw.correct);
		mPlayerIncorrect = MediaPlayer.create(this, R.raw.incorrect_new);
		mPlayerFlip = MediaPlayer.create(this, R.raw.flip);
		mPlayerDrop = MediaPlayer.create(this, R.raw.drop);
		mPlayerBee = MediaPlayer.create(this, R.raw.bee);
		// The bee sound loops until stopBee is called or playBee replaces this player.
		mPlayerBee.setLooping(true);
	}
	
	/**
	 * One-shot guard: disableBgStop makes the next stopBackground do nothing, and stopBackground
	 * sets it back to true either way.
	 */
	boolean allowStop = true;
	
	public void disableBgStop()
	{
		allowStop = false;
	}
	
	public void playBackground()
	{
		// Starts the service only when sounds are enabled and it is not already marked as playing.
		if (getGameSounds(this))
		{
			if (!playingBG)
			{
				playingBG = true;
				backgroundSoundService = new Intent(this, BackgroundSoundService.class);
				startService(backgroundSoundService);
			}
		}
	}
	
	public void stopBackground()
	{
		// Does nothing if the service was never started, or if disableBgStop was called since the
		// last stop.
		if (backgroundSoundService != null && allowStop)
		{
			playingBG = false;
			stopService(backgroundSoundService);
		}
		allowStop = true;
	}
	
	public void playBee()
	{
		if (getGameSounds(this))
		{
			// Replaces the player made in setupSounds with a new one each call, releasing the one
			// before so that it stops looping.
			if (mPlayerBee != null) mPlayerBee.release();
			// The new player has not started yet, so it loops from the beginning.
			mPlayerBee = MediaPlayer.create(this, R.raw.bee);
			mPlayerBee.setLooping(true);
			if (!mPlayerBee.isPlaying())
			{
				mPlayerBee.start();
			}
			else
			{
				mPlayerBee.seekTo(0);
			}
		}
	}
	
	public void stopBee()
	{
		// Stops without releasing; the next playBee releases this player before creating another.
		if (mPlayerBee != null && mPlayerBee.isPlaying())
			mPlayerBee.stop();
	}
	
	/**
	 * The effect methods from here to playDrop skip players that failed to load: one already
	 * playing is rewound to the start, otherwise it is started.
	 */
	public void playAchievementComplete() {
		if (mPlayerAchievementComplete != null)
		{
			if (mPlayerAchievementComplete.isPlaying())
			{
				mPlayerAchievementComplete.seekTo(0);
			}
			else
			{
				mPlayerAchievementComplete.start();
			}
		}	
	}
	
	public void playComplete() {
		if (mPlayerComplete != null)
		{
			if (mPlayerComplete.isPlaying())
			{
				mPlayerComplete.seekTo(0);
			}
			else
			{
				mPlayerComplete.start();
			}
		}
	}
	
	public void playCorrect() {
		if (mPlayerCorrect != null)
		{
			if (mPlayerCorrect.isPlaying())
			{
				mPlayerCorrect.seekTo(0);
			}
			else
			{
				mPlayerCorrect.start();
			}
		}
		
	}
	
	public void playIncorrect() {

		if (mPlayerIncorrect != null)
		{
			if (mPlayerIncorrect.isPlaying())
			{
				mPlayerIncorrect.seekTo(0);
			}
			else
			{
				mPlayerIncorrect.start();
			}
		}
	}
		
	public void playFlip() {

		if (mPlayerFlip != null)
		{
			if (mPlayerFlip.isPlaying())
			{
				mPlayerFlip.seekTo(0);
			}
			else
			{
				mPlayerFlip.start();
			}
		}
	}

	public void playDrop() {

		if (mPlayerDrop != null)
		{
			if (mPlayerDrop.isPlaying())
			{
				mPlayerDrop.seekTo(0);
			}
			else
			{
				mPlayerDrop.start();
			}
		}
	}
	
	public void playLevelSound() {
		if (getGameSounds(this)) {
			// Looks up a raw resource named after the level, e.g. "level_3" for level 3;
			// getIdentifier returns 0 when none exists, which selects default_sound.
			int levelSound = getResources().getIdentifier("level_" + getLevel(), "raw", "com.zallavio.wordsinapic.kids");
			MediaPlayer mPlayerLevelSound;
			if (levelSound != 0)
			{
				mPlayerLevelSound = MediaPlayer.create(this, levelSound);
			}
			else
			{
				mPlayerLevelSound = MediaPlayer.create(this, R.raw.default_sound);
			}
			// MediaPlayer.create returns null if the sound cannot be loaded, and then nothing
			// plays.
			if (mPlayerLevelSound != null)
			{
				// Each call makes its own player, released once it has played.
				mPlayerLevelSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				if (mPlayerLevelSound.isPlaying())
				{
					mPlayerLevelSound.seekTo(0);
				}
				else
				{
					mPlayerLevelSound.start();
				}
			}
		}
	}
	
	public void setPurchased(String sku)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// The SKU string itself is the key, stored in the same file as every other setting.
		editor.putBoolean(sku, true);
		editor.commit();
	}
	
	public boolean isPurchased(String sku)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(sku, false);
	}

	public int getLevel()
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Level 1 is the default; with LANGUAGE_CODE "es" and difficulty 1 the key would be
		// "es_1_level".
		return settings.getInt(getResources().getString(R.string.LANGUAGE_CODE) + "_" + getDifficulty() + "_level", 1);
	}
	
	public int getDifficulty() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Defaults to 1 when no difficulty was saved.
		return settings.getInt("difficulty", 1);
	}
	
	public void setDifficulty(int difficulty) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("difficulty", difficulty);
		editor.commit();		
	}
		
	public void nextLevel() {
		// let's get the existing level and add one to it for the selected locale
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Uses the same key as getLevel; the first call for a language and difficulty reads the
		// default 1 and stores 2.
		int result = settings.getInt(getResources().getString(R.string.LANGUAGE_CODE) + "_" + getDifficulty() + "_level", 1);
		result++;
		// and save the new level
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(getResources().getString(R.string.LANGUAGE_CODE) + "_" + getDifficulty()  + "_level", result);
		editor.commit();
	}
	
	public boolean getGameSounds(Context context)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, so sounds are on until the player turns them off.
		return settings.getBoolean("gameSounds", true);
	}

	public void setGameSounds(boolean gameSounds)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("gameSounds", gameSounds);
		editor.commit();
		
		// The flag is committed first because playBackground reads it; turning sounds off does not
		// stop the background if disableBgStop was called just before.
		if (gameSounds) playBackground(); else stopBackground();
		
	}
	
}
