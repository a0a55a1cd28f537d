/*
 * Tests the gate shown at level 21 against a StoreBillingService bound for the in-app billing
 * intent. It checks the price on the Yes button, leaving the game on No or a failed purchase, and
 * unlocking level 21 when the SKU is owned or bought.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.vending.billing.StoreBillingService;
import com.zallavio.wordsinapic.kids.activities.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Level 21, behind the purchase gate, with the store stand-in bound as the Play Store's service.
 */
public class PurchaseTest extends AppTestCase {

	private static final String SKU = "wordsinapic_kids_unlock_game";

	private StoreBillingService store;

	@Before
	public void reachLevel21() {
		// Twenty nextLevel calls from level 1 reach level 21.
		for (int i = 0; i < 20; i++) {
			app().nextLevel();
		}
		// The price given here is what the Yes button's text must end with.
		store = new StoreBillingService("$3.99");
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	/**
	 * The two waits let the game open and the app's threads post the gate before its buttons are
	 * looked for.
	 */
	private GameActivity openGate() {
		GameActivity game = startGame();
		settle(1200);
		settle(200);
		return game;
	}

	/**
	 * Null once the gate has left the layout, because button returns null when nothing matches.
	 */
	private Button yes(Activity game) {
		return button(game.findViewById(R.id.rootLayout), game.getString(R.string.PURCHASE_GAME_YES));
	}

	@Test
	public void theGateShowsThePriceAndNoLeavesTheGame() {
		GameActivity game = openGate();
		assertTrue(yes(game).isEnabled());
		assertTrue(yes(game).getText().toString().endsWith("\n$3.99"));
		button(game.findViewById(R.id.rootLayout), game.getString(R.string.PURCHASE_GAME_NO)).performClick();
		assertTrue(game.isFinishing());
		assertFalse(app().isPurchased(SKU));
	}

	@Test
	public void yesWithNothingPaidFailsAndLeavesTheGame() {
		GameActivity game = openGate();
		// With nothing owned, Yes shows the failure toast and finishes the game without marking
		// the SKU purchased.
		yes(game).performClick();
		settle(200);
		assertEquals(game.getString(R.string.PURCHASE_GAME_FAILED), ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
		assertFalse(app().isPurchased(SKU));
	}

	@Test
	public void yesWhenTheStoreSaysOwnedUnlocksLevel21() {
		store.setOwned(SKU);
		GameActivity game = openGate();
		// With the SKU owned, Yes unlocks: the gate leaves the root and level 21's word gives
		// seven slots.
		yes(game).performClick();
		settle(1200);
		assertTrue(app().isPurchased(SKU));
		assertFalse(game.isFinishing());
		assertEquals(1, ((RelativeLayout) game.findViewById(R.id.rootLayout)).getChildCount());
		assertEquals(7, slots(game, 0).size());
		assertNull(yes(game));
	}

	@Test
	public void theStoresAnswerAfterItsBuyScreenDecides() {
		GameActivity game = openGate();
		// purchaseState 1 finishes the game unpurchased; purchaseState 0 marks the SKU purchased
		// and opens level 21.
		game.onActivityResult(1001, Activity.RESULT_OK, purchase(1));
		assertTrue(game.isFinishing());
		assertFalse(app().isPurchased(SKU));

		game = openGate();
		game.onActivityResult(1001, Activity.RESULT_OK, purchase(0));
		settle(1200);
		assertTrue(app().isPurchased(SKU));
		assertFalse(game.isFinishing());
		assertEquals(7, slots(game, 0).size());
	}

	/**
	 * Builds the buy screen's result with response code 0 and purchase JSON for SKU carrying the
	 * given purchaseState.
	 */
	private static Intent purchase(int purchaseState) {
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"order-1\",\"productId\":\"" + SKU + "\",\"purchaseState\":" + purchaseState + "}");
	}
}
