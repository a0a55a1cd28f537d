/*
 * Plays levels end to end through GameActivity with the helpers of AppTestCase. It covers the tray
 * and the word rows for each difficulty, finishing a word or getting it wrong, the bee hint and
 * reset. It also covers saved progress across restarts, the enlarged picture and the screen past
 * the last level.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.activities.GameActivity;
import com.zallavio.wordsinapic.kids.application.WordsInAPic;
import com.zallavio.wordsinapic.kids.drag.LetterTarget;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class GameTest extends AppTestCase {

	@Test
	public void easyLevelShowsOneWordRowAndWholeRowsOfTiles() {
		// Level 1's CIRCLE gives six slots; the tray holds eight tiles, the count a slot's width
		// is sized for ((widthPixels − 20) / 8, rounded).
		GameActivity game = startGame();
		assertNotNull(((ImageView) game.findViewById(R.id.game_imageView)).getDrawable());
		assertEquals(1, ((RelativeLayout) game.findViewById(R.id.game_wordsContainer)).getChildCount());
		assertEquals(6, slots(game, 0).size());
		assertEquals(8, tiles(game).size());
		// The level number is outside the content view, so it is looked up from the window's decor
		// view.
		assertEquals("1", ((TextView) game.getWindow().getDecorView().findViewById(R.id.level_menu_item_text)).getText().toString());
	}

	@Test
	public void draggingTheRightTilesCompletesTheLevel() {
		GameActivity game = startGame();
		spell(game, 0, "CIRCLE");
		// Once all six letters are right, every slot also locks.
		for (LetterTarget slot : slots(game, 0)) {
			assertTrue(slot.isCorrect());
			assertTrue(slot.isLocked());
		}
		// Lets the completion run: the level becomes 2 and an overlay joins the root layout as its
		// second child.
		settle(1200);
		assertEquals(2, app().getLevel());
		RelativeLayout root = (RelativeLayout) game.findViewById(R.id.rootLayout);
		assertEquals(2, root.getChildCount());
		// The face pops in a second later
		settle(1200);
		// The face is the overlay's first child; its scale animation must have run to its end
		// before the overlay is closed.
		ImageView face = (ImageView) ((RelativeLayout) root.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, face.getVisibility());
		assertTrue(face.getAnimation() instanceof ScaleAnimation && face.getAnimation().hasEnded());
		game.findViewById(1003).performClick();
		settle(800);
		assertEquals(1, root.getChildCount());
		// Level 2's first word gives four slots once the overlay is gone.
		assertEquals(4, slots(game, 0).size());
		assertEquals("2", ((TextView) game.getWindow().getDecorView().findViewById(R.id.level_menu_item_text)).getText().toString());
	}

	@Test
	public void aWrongWordPlaysTheIncorrectSoundAndStaysOpen() throws Exception {
		GameActivity game = startGame();
		spell(game, 0, "ELCRIC");
		// The player field is private, so reflection reads it from the Application; it must
		// already be playing after the last wrong tile.
		Field incorrect = WordsInAPic.class.getDeclaredField("mPlayerIncorrect");
		incorrect.setAccessible(true);
		assertTrue(((MediaPlayer) incorrect.get(app())).isPlaying());
		settle(1200);
		// A wrong word does not advance the level, and every slot keeps its tile unlocked so it
		// can still be moved.
		assertEquals(1, app().getLevel());
		for (LetterTarget slot : slots(game, 0)) {
			assertTrue(slot.isSet());
			assertFalse(slot.isLocked());
		}
	}

	@Test
	public void atMediumTheSecondWordIsTakenInTheFirstRow() {
		app().setDifficulty(2);
		GameActivity game = startGame();
		assertEquals(2, ((RelativeLayout) game.findViewById(R.id.game_wordsContainer)).getChildCount());
		spell(game, 0, "CIRCLE");
		spell(game, 1, "RED");
		settle(1200);
		game.findViewById(1003).performClick();
		settle(800);
		// Level 2: STAR and BLUE, the same length, put the other way round
		spell(game, 0, "BLUE");
		spell(game, 1, "STAR");
		// Each row locks on its own as soon as it spells either word.
		assertTrue(slots(game, 0).get(0).isLocked());
		assertTrue(slots(game, 1).get(0).isLocked());
		settle(1200);
		assertEquals(3, app().getLevel());
	}

	@Test
	public void theBeePutsARightTileInASlotAndLocksIt() {
		GameActivity game = startGame();
		View bee = game.findViewById(R.id.game_beeView);
		bee.performClick();
		settle(800);
		int locked = 0;
		for (LetterTarget slot : slots(game, 0)) {
			if (slot.isLocked()) {
				locked++;
				assertTrue(slot.isCorrect());
				assertEquals(View.GONE, slot.currentLetter.getVisibility());
				assertEquals("" + slot.letter, slot.getText().toString());
			}
		}
		assertEquals(1, locked);

		// Two quick taps fly twice; once the bee is back no buzz goes on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		bee.performClick();
		bee.performClick();
		settle(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// None of the players recorded by the create listener may still be in the STARTED state.
		for (MediaPlayer player : players) {
			assertFalse(shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		}
	}

	@Test
	public void resetEmptiesEverySlot() {
		GameActivity game = startGame();
		// Three of the six slots are filled before the pause.
		spell(game, 0, "CIR");
		// What a pause saved stays saved: the reset after it starts the level afresh
		gameController.pause().resume();
		// The reset menu item empties every slot and makes every tile in the tray visible again.
		shadowOf(game).clickMenuItem(R.id.reset_level_menu_item);
		for (LetterTarget slot : slots(game, 0)) {
			assertFalse(slot.isSet());
		}
		for (Button tile : tiles(game)) {
			assertEquals(View.VISIBLE, tile.getVisibility());
		}
	}

	@Test
	public void placedAndLockedLettersComeBackAfterLeaving() {
		app().setDifficulty(2);
		GameActivity game = startGame();
		spell(game, 0, "CIRCLE");
		// Row 1 holds an R that is set but not locked.
		spell(game, 1, "R");
		// The game is taken through its lifecycle to destruction; the next startGame builds a new
		// activity from saved state.
		gameController.pause().stop().destroy();

		GameActivity again = startGame();
		List<LetterTarget> slots = slots(again, 0);
		for (int i = 0; i < slots.size(); i++) {
			assertTrue(slots.get(i).isLocked());
			assertEquals("" + "CIRCLE".charAt(i), slots.get(i).getText().toString());
		}
		// Only the locked row comes back; the unlocked R does not.
		assertFalse(slots(again, 1).get(0).isSet());
	}

	@Test
	public void tappingThePictureEnlargesItUntilTappedAgain() {
		GameActivity game = startGame();
		RelativeLayout root = (RelativeLayout) game.findViewById(R.id.rootLayout);
		// The click adds an enlarged copy of the picture as the root's second child and hides the
		// action bar.
		game.findViewById(R.id.game_imageView).performClick();
		settle(200);
		assertFalse(game.getSupportActionBar().isShowing());
		RelativeLayout overlay = (RelativeLayout) root.getChildAt(1);
		ImageView picture = (ImageView) overlay.getChildAt(0);
		assertNotNull(picture.getDrawable());
		// Clicking the copy removes it and shows the action bar again.
		picture.performClick();
		settle(800);
		assertEquals(1, root.getChildCount());
		assertTrue(game.getSupportActionBar().isShowing());
	}

	@Test
	public void pastTheLastLevelTheGameIsCompleteWithRateAndLike() {
		// Twenty-one nextLevel calls from level 1 go past the last level, so the game opens on its
		// completion screen.
		for (int i = 0; i < 21; i++) {
			app().nextLevel();
		}
		GameActivity game = startGame();
		View root = game.findViewById(R.id.rootLayout);
		button(root, game.getString(R.string.GAME_LEVEL_COMPLETE_RATE)).performClick();
		Intent rate = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.zallavio.wordsinapic.kids", rate.getDataString());
		button(root, game.getString(R.string.GAME_LEVEL_COMPLETE_FACEBOOK)).performClick();
		assertEquals("https://www.facebook.com/ExampleGamePage", shadowOf(game).getNextStartedActivity().getDataString());
		// The two clicks started exactly two activities, one each, and no third is waiting.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
