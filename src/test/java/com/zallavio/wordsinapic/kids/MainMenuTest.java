/*
 * Exercises MainMenuActivity: the introduction shown on first start, the language and difficulty
 * spinners that make the menu restart itself, and the sounds check box that starts and stops
 * BackgroundSoundService.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.activities.GameActivity;
import com.zallavio.wordsinapic.kids.activities.MainMenuActivity;
import com.zallavio.wordsinapic.kids.drag.LetterTarget;
import com.zallavio.wordsinapic.kids.services.BackgroundSoundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainMenuTest extends AppTestCase {

	/**
	 * Depth-first search for a TextView under root whose whole text equals text; a Button is a
	 * TextView, so its label counts too.
	 */
	private static boolean shows(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theIntroductionPagesThroughOnceAndCloses() {
		// Without setIntroductionSeen the menu opens with the introduction as the root's second
		// child, showing its first page.
		MainMenuActivity menu = startMenu();
		RelativeLayout root = (RelativeLayout) menu.findViewById(R.id.rootLayout);
		assertEquals(2, root.getChildCount());
		assertTrue(shows(root, menu.getString(R.string.INTRODUCTION_SCREEN1_TEXT)));
		// The introduction's background bitmap must be fully opaque at pixel (8, 8).
		assertEquals(0xFF, Color.alpha(((BitmapDrawable) root.getChildAt(1).getBackground()).getBitmap().getPixel(8, 8)));
		// Each Next click shows the following page, pages 2 to 4, whose texts are found by
		// resource name.
		for (int page = 2; page <= 4; page++) {
			button(root, menu.getString(R.string.INTRODUCTION_NEXT)).performClick();
			settle(600);
			int text = menu.getResources().getIdentifier("INTRODUCTION_SCREEN" + page + "_TEXT", "string", menu.getPackageName());
			assertTrue(shows(root, menu.getString(text)));
		}
		button(root, menu.getString(R.string.INTRODUCTION_CLOSE)).performClick();
		settle(800);
		assertEquals(1, root.getChildCount());
		// A later menu opens without the introduction, so having seen it is remembered.
		assertEquals(1, ((RelativeLayout) startMenu().findViewById(R.id.rootLayout)).getChildCount());
	}

	@Test
	public void choosingDanishRestartsInDanishAndKeepsProgressPerLanguage() {
		app().setIntroductionSeen();
		// English progress stands at level 2 before the switch.
		app().nextLevel();
		MainMenuActivity menu = startMenu();
		((Spinner) menu.findViewById(R.id.mainMenu_spinnerLocales)).setSelection(0);
		settle(100);
		assertTrue(menu.isFinishing());
		Intent restart = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("da", app().getSharedPreferences("WordsInAPicSettingsFile", Context.MODE_PRIVATE).getString("SELECTED_LANGUAGE", null));

		menu = startMenu();
		settle(100);
		// The restarted menu stays open, shows Danish labels and starts at level 1, since progress
		// is kept per language.
		assertFalse(menu.isFinishing());
		assertEquals("Spil", ((Button) menu.findViewById(R.id.mainMenu_playButton)).getText().toString());
		assertEquals("1", ((TextView) menu.findViewById(R.id.mainMenu_currentLevel)).getText().toString());
		GameActivity game = startGame();
		StringBuilder word = new StringBuilder();
		for (LetterTarget slot : slots(game, 0)) {
			word.append(slot.letter);
		}
		// Level 1's Danish word spells CIRKEL across the slots.
		assertEquals("CIRKEL", word.toString());

		app().setLocale("en");
		// Switching back to English brings back level 2 from before.
		assertEquals(2, app().getLevel());
	}

	@Test
	public void choosingMediumRestartsAndTheGameShowsTwoWords() {
		app().setIntroductionSeen();
		MainMenuActivity menu = startMenu();
		((Spinner) menu.findViewById(R.id.mainMenu_spinnerDifficulty)).setSelection(1);
		settle(100);
		assertEquals(2, app().getDifficulty());
		assertTrue(menu.isFinishing());
		assertNotNull(shadowOf(menu).getNextStartedActivity());
		GameActivity game = startGame();
		assertEquals(2, ((RelativeLayout) game.findViewById(R.id.game_wordsContainer)).getChildCount());
	}

	@Test
	public void theSoundsBoxStopsAndStartsTheBackgroundSound() {
		app().setIntroductionSeen();
		ShadowApplication application = shadowOf(app());
		MainMenuActivity menu = startMenu();
		// The menu starts the service; the test then creates and starts it itself, and its player
		// is the last one recorded.
		Intent started = application.getNextStartedService();
		assertNotNull(started);
		ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class, started).create().startCommand(0, 1);
		MediaPlayer music = players.get(players.size() - 1);
		assertTrue(music.isPlaying());
		((CheckBox) menu.findViewById(R.id.mainMenu_soundsCheckBox)).setChecked(false);
		// Unchecking stops the service; destroying it takes its player to END.
		assertEquals(BackgroundSoundService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

		menu = startMenu();
		CheckBox sounds = (CheckBox) menu.findViewById(R.id.mainMenu_soundsCheckBox);
		// The unchecked box is saved, so a new menu shows it unchecked and starts no service until
		// it is checked again.
		assertFalse(sounds.isChecked());
		assertNull(application.getNextStartedService());
		sounds.setChecked(true);
		assertEquals(BackgroundSoundService.class.getName(), application.getNextStartedService().getComponent().getClassName());
	}
}
