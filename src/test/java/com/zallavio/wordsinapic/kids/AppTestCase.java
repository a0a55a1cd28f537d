package com.zallavio.wordsinapic.kids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallavio.wordsinapic.kids.activities.GameActivity;
import com.zallavio.wordsinapic.kids.activities.MainMenuActivity;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;
import com.zallavio.wordsinapic.kids.drag.LetterTarget;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Host facts for the app under Robolectric: the sound files get media info before the Application
 * (which creates its players in onCreate) exists, and work that the app posts from its own threads
 * is waited for.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class AppTestCase {

	/** The last game that startGame opened, to take it through its lifecycle. */
	protected ActivityController<GameActivity> gameController;

	/** Every sound player that the app and its service create, in order. */
	protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void registerSounds() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	protected WordsInAPic app() {
		return (WordsInAPic) RuntimeEnvironment.getApplication();
	}

	protected MainMenuActivity startMenu() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), MainMenuActivity.class.getName());
		return Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
	}

	/** Opens the game as the menu's Play button does. */
	protected GameActivity startGame() {
		app().setIntroductionSeen();
		MainMenuActivity menu = startMenu();
		menu.findViewById(R.id.mainMenu_playButton).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		gameController = Robolectric.buildActivity(GameActivity.class, play).setup();
		settle(100);
		return gameController.get();
	}

	/** Lets the app's threads sleep and post, then runs what they posted and the animations that follow. */
	protected void settle(long millis) {
		for (int i = 0; i < 4; i++) {
			try {
				Thread.sleep(millis / 4 + 20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 4 + 20));
		}
	}

	protected static List<LetterTarget> slots(Activity game, int row) {
		ViewGroup word = (ViewGroup) ((ViewGroup) game.findViewById(R.id.game_wordsContainer)).getChildAt(row);
		List<LetterTarget> slots = new ArrayList<LetterTarget>();
		for (int i = 0; i < word.getChildCount(); i++) {
			slots.add((LetterTarget) word.getChildAt(i));
		}
		return slots;
	}

	protected static List<Button> tiles(Activity game) {
		ViewGroup container = (ViewGroup) game.findViewById(R.id.game_lettersContainer);
		List<Button> tiles = new ArrayList<Button>();
		for (int r = 0; r < container.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) container.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				tiles.add((Button) row.getChildAt(i));
			}
		}
		return tiles;
	}

	/** A tile in the tray showing that letter. */
	protected static Button tile(Activity game, char letter) {
		for (Button tile : tiles(game)) {
			if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals("" + letter)) {
				return tile;
			}
		}
		throw new AssertionError("no tile " + letter);
	}

	/** Touches from, moves the finger to the middle of to and lifts it there. */
	protected static void drag(Activity game, View from, View to) {
		int[] start = new int[2];
		int[] end = new int[2];
		from.getLocationOnScreen(start);
		to.getLocationOnScreen(end);
		touch(game, MotionEvent.ACTION_DOWN, start[0] + from.getWidth() / 2, start[1] + from.getHeight() / 2);
		touch(game, MotionEvent.ACTION_MOVE, end[0] + to.getWidth() / 2, end[1] + to.getHeight() / 2);
		touch(game, MotionEvent.ACTION_UP, end[0] + to.getWidth() / 2, end[1] + to.getHeight() / 2);
	}

	protected static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first button under root whose text starts with text. */
	protected static Button button(View root, String text) {
		if (root instanceof Button && ((Button) root).getText().toString().startsWith(text)) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = button(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags the tiles that spell word onto the row's slots. */
	protected static void spell(Activity game, int row, String word) {
		List<LetterTarget> slots = slots(game, row);
		for (int i = 0; i < word.length(); i++) {
			drag(game, tile(game, word.charAt(i)), slots.get(i));
		}
	}
}
