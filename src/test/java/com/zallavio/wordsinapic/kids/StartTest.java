package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.activities.MainMenuActivity;
import com.zallavio.wordsinapic.kids.services.BackgroundSoundService;

import org.junit.Test;

/**
 * The start: launches MainMenuActivity as a launcher does and checks what the menu shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensMainMenu() {
		MainMenuActivity menu = startMenu();

		assertEquals("1", ((TextView) menu.findViewById(R.id.mainMenu_currentLevel)).getText().toString());
		assertNotNull(((ImageView) menu.findViewById(R.id.mainMenu_imageView)).getDrawable());
		assertEquals("1", ((TextView) menu.getWindow().getDecorView().findViewById(R.id.level_menu_item_text)).getText().toString());
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
