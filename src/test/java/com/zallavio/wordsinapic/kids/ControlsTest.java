/*
 * Checks the sponsored-image overlay over the main menu's root layout: it adds one child while
 * shown, reports true for its Yes button and false for its No button to the listener, and removes
 * itself after either click.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.zallavio.wordsinapic.kids.activities.MainMenuActivity;
import com.zallavio.wordsinapic.kids.controls.SponsoredImageCompleteControl;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ControlsTest extends AppTestCase {

	@Test
	public void theSponsoredOverlayReportsYesOrNoAndCloses() {
		app().setIntroductionSeen();
		MainMenuActivity menu = startMenu();
		RelativeLayout root = (RelativeLayout) menu.findViewById(R.id.rootLayout);
		List<Boolean> answers = new ArrayList<Boolean>();
		for (String answer : new String[] { "Yes", "No" }) {
			// A new control is made for each answer, so both rounds start from a root with only
			// its own child.
			SponsoredImageCompleteControl control = new SponsoredImageCompleteControl(menu, root, "Title", "Message", "Yes", "No");
			control.setEventListener(answers::add);
			control.showDialog();
			assertEquals(2, root.getChildCount());
			button(root, answer).performClick();
			// Lets posted work and animations finish before the overlay's removal is checked.
			settle(800);
			assertEquals(1, root.getChildCount());
		}
		assertEquals(List.of(true, false), answers);
	}
}
