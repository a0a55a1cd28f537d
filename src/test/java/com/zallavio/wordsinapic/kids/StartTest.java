/*
 * Starts the main menu through the shared test base, then checks the level text, the menu image,
 * an opaque action bar and that background sound was started.
 */
package com.zallavio.wordsinapic.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallavio.wordsinapic.kids.activities.MainMenuActivity;
import com.zallavio.wordsinapic.kids.services.BackgroundSoundService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainMenuActivity as a launcher does and checks what the menu shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensMainMenu() {
		MainMenuActivity menu = startMenu();

		assertEquals("1", ((TextView) menu.findViewById(R.id.mainMenu_currentLevel)).getText().toString());
		assertNotNull(((ImageView) menu.findViewById(R.id.mainMenu_imageView)).getDrawable());
		assertEquals("1", ((TextView) menu.getWindow().getDecorView().findViewById(R.id.level_menu_item_text)).getText().toString());
		// The container id belongs to the framework, not the app's R class, so it is looked up by
		// name in the android package.
		View bar = menu.getWindow().getDecorView().findViewById(menu.getResources().getIdentifier("action_bar_container", "id", "android"));
		// createBitmap throws on zero width or height, so the bar must already be laid out;
		// ARGB_8888 keeps the alpha that is checked below.
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		// 0xFF is full opacity, sampled mid-width one row below the top; NATIVE graphics mode
		// makes draw produce real pixels.
		assertEquals(0xFF, Color.alpha(drawn.getPixel(bar.getWidth() / 2, 1)));
		assertEquals(BackgroundSoundService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
