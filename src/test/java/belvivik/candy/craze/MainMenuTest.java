package belvivik.candy.craze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void appStarts() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		assertNotNull(menu.findViewById(R.id.menu_surface));
		assertEquals(menu.getString(R.string.app_name), menu.getString(R.string.app_name));
		assertNotNull(((TextView) menu.findViewById(R.id.name_one)).getTypeface());
		assertNotNull((Button) menu.findViewById(R.id.button_play));
	}
}
