/*
 * Drives whole drags through the activity's touch dispatch, as a finger would, and checks where
 * each tile ends up afterwards: back in the tray, in a slot, or moved to another slot.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallavio.wordsinapic.kids.activities.GameActivity;
import com.zallavio.wordsinapic.kids.drag.LetterTarget;

import org.junit.Test;

import java.util.List;

public class DragTest extends AppTestCase {

	@Test
	public void tilesMoveBetweenTrayAndSlots() {
		GameActivity game = startGame();
		View picture = game.findViewById(R.id.game_imageView);
		List<LetterTarget> slots = slots(game, 0);
		Button c = tile(game, 'C');

		// The picture is not a slot, so no drop target is found and the tile is made visible again
		// in the tray.
		drag(game, c, picture);
		assertEquals(View.VISIBLE, c.getVisibility());
		assertFalse(slots.get(0).isSet());

		// A slot hides its tile with GONE, not the INVISIBLE the tile had while it was dragged.
		drag(game, c, slots.get(0));
		assertSame(c, slots.get(0).currentLetter);
		assertEquals(View.GONE, c.getVisibility());

		// A filled slot is lifted from and dropped on another one
		drag(game, slots.get(0), slots.get(1));
		// Lifting a tile empties its slot at ACTION_DOWN, before the drop happens.
		assertNull(slots.get(0).currentLetter);
		assertSame(c, slots.get(1).currentLetter);
		assertEquals("C", slots.get(1).getText().toString());

		// A tile dropped on a filled slot sends the one there back to the tray
		Button i = tile(game, 'I');
		// Before taking the new tile, setButton shows the tile the slot held before in the tray
		// again.
		drag(game, i, slots.get(1));
		assertSame(i, slots.get(1).currentLetter);
		assertEquals(View.VISIBLE, c.getVisibility());

		drag(game, slots.get(1), picture);
		assertFalse(slots.get(1).isSet());
		assertEquals(View.VISIBLE, i.getVisibility());
		// The dragged image is gone from the layer
		assertEquals(1, ((ViewGroup) game.findViewById(R.id.drag_layer)).getChildCount());
	}

	@Test
	public void lockedSlotsKeepTheirTiles() {
		// Medium gives a second row, so there is another slot to drag to once the first row has
		// locked.
		app().setDifficulty(2);
		GameActivity game = startGame();
		spell(game, 0, "CIRCLE");
		LetterTarget first = slots(game, 0).get(0);
		Button c = first.currentLetter;
		Button r = tile(game, 'R');

		// Locked slots are skipped when a drop target is searched for, so R falls back to the
		// tray.
		drag(game, r, first);
		assertSame(c, first.currentLetter);
		assertEquals(View.VISIBLE, r.getVisibility());

		// A locked slot does not start a drag on touch, so the move and lift do nothing and the
		// slot in row 1 stays empty.
		drag(game, first, slots(game, 1).get(0));
		assertSame(c, first.currentLetter);
		assertFalse(slots(game, 1).get(0).isSet());
	}
}
