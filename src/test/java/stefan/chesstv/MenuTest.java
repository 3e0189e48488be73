/*
 * Starts the main menu for each UI, checks that it keeps the screen on, then clicks its four
 * buttons in turn and checks which screen each click asks to start. The about screen is actually
 * built from its intent, and its text is compared with the string resource.
 */
package stefan.chesstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;

public class MenuTest extends Screens {

    public MenuTest(String ui) {
        super(ui);
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        Activity menu = start("MainActivity", new Intent(Intent.ACTION_MAIN));
        assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        int[] buttons = {R.id.btn_multi_player, R.id.btn_bluetooth, R.id.btn_about, R.id.btn_settings};
        String[] screens = {"PreMatchActivity", "BluetoothMatchSettingsActivity", "AboutActivity", "SettingsActivity"};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            // Peeking leaves the intent queued, so each branch below must take it off; otherwise
            // the next click's peek would see this intent again.
            Intent next = shadowOf(menu).peekNextStartedActivity();
            assertEquals(screen(screens[i]).getName(), next.getComponent().getClassName());
            if (i == 2) {
                Activity about = follow(menu);
                // The about layout's root is the first child of the content frame, and its second
                // child is expected to be the text view.
                ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
                assertEquals(about.getString(R.string.about_text), ((TextView) page.getChildAt(1)).getText().toString());
            } else {
                shadowOf(menu).getNextStartedActivity();
            }
        }
        // Only the way to the settings closes the menu.
        assertTrue(menu.isFinishing());
    }
}
