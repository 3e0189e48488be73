/*
 * Exercises the settings screen for each UI: toggling checkboxes, stepping the board and piece
 * styles, choosing a language and saving. It then reads what landed in the CHESS_PREFERENCE store
 * and what the restarted menu shows. A second test checks that back leaves the store untouched. A
 * third writes style numbers straight into the store and checks which rook image and square colour
 * the play screen picks.
 */
package stefan.chesstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;

public class SettingsTest extends Screens {

    /**
     * BOXES and KEYS pair by index: clicking the box at position i is expected to flip the boolean
     * stored under the key at position i.
     */
    private static final int[] BOXES = {R.id.cb_screen_on, R.id.cb_undo, R.id.cb_status_bar, R.id.cb_coord, R.id.cb_rotate};
    private static final String[] KEYS = {"S", "U", "B", "C", "R"};

    public SettingsTest(String ui) {
        super(ui);
    }

    private static SharedPreferences stored(Activity activity) {
        return activity.getSharedPreferences("CHESS_PREFERENCE", 0);
    }

    private static int shown(Activity settings, int id) {
        // The drawable is identified by the resource it was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Activity saveLanguage(Activity settings, String lang) throws Exception {
        Spinner languages = (Spinner) settings.findViewById(R.id.sp_languages);
        // The selection is found through the adapter's position for the language code, and idling
        // lets the spinner's selection callback run before save is clicked.
        languages.setSelection(((stefan.chesstv.util.LanguageAdapter) languages.getAdapter()).getPosition(lang));
        idle();
        settings.findViewById(R.id.save_button).performClick();
        assertTrue(settings.isFinishing());
        // Save is expected to finish the screen and queue the menu, which follow then starts.
        return follow(settings);
    }

    @Test
    public void saveStoresEachSettingAndReopensTheMenuInTheChosenLanguage() throws Exception {
        Activity settings = start("SettingsActivity", new Intent());
        assertEquals(R.drawable.brown_board, shown(settings, R.id.board_view));
        for (int box : BOXES) {
            settings.findViewById(box).performClick();
        }
        // Each click moves its style one step forward. The assertions after saving read these back
        // as board value 2, shown as blue_board, and piece value 4, shown with ypiece and opiece.
        settings.findViewById(R.id.b_next_button).performClick();
        settings.findViewById(R.id.f_next_button).performClick();
        assertEquals(R.drawable.blue_board, shown(settings, R.id.board_view));
        assertEquals(R.drawable.ypiece, shown(settings, R.id.w_piece_view));
        assertEquals(R.drawable.opiece, shown(settings, R.id.b_piece_view));

        Activity menu = saveLanguage(settings, "sr");
        SharedPreferences prefs = stored(menu);
        boolean[] defaults = {true, false, true, false, true};
        for (int i = 0; i < KEYS.length; i++) {
            // The fallback is the default, so a key that was never written would return
            // defaults[i] and fail; each key must have been saved with the flipped value.
            assertEquals(!defaults[i], prefs.getBoolean(KEYS[i], defaults[i]));
        }
        assertEquals(2, prefs.getInt("BT", 0));
        assertEquals(4, prefs.getInt("PT", 0));
        assertEquals("sr", prefs.getString("L", null));
        assertEquals(screen("MainActivity"), menu.getClass());
        // The label now comes from the sr resources, which shows the language took effect in the
        // freshly started menu.
        assertEquals("Два играча", ((Button) menu.findViewById(R.id.btn_multi_player)).getText().toString());

        // The saved choices come back in a new settings screen, and English returns after a switch.
        menu.findViewById(R.id.btn_settings).performClick();
        settings = follow(menu);
        assertFalse(((android.widget.CheckBox) settings.findViewById(R.id.cb_screen_on)).isChecked());
        assertEquals(R.drawable.blue_board, shown(settings, R.id.board_view));
        // Stepping back once on each style returns the stored numbers to 1 and 3, which is checked
        // after the second save.
        settings.findViewById(R.id.b_previous_button).performClick();
        settings.findViewById(R.id.f_previous_button).performClick();
        menu = saveLanguage(settings, "en");
        assertEquals("Two players", ((Button) menu.findViewById(R.id.btn_multi_player)).getText().toString());
        assertEquals(1, stored(menu).getInt("BT", 0));
        assertEquals(3, stored(menu).getInt("PT", 0));
    }

    @Test
    public void backDropsTheEdits() throws Exception {
        Activity settings = start("SettingsActivity", new Intent());
        settings.findViewById(R.id.cb_undo).performClick();
        settings.findViewById(R.id.b_next_button).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back both finishes the screen and queues the menu, yet neither the toggled undo box nor
        // the board step reaches the store.
        assertEquals(screen("MainActivity").getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(stored(settings).contains("U"));
        assertFalse(stored(settings).contains("BT"));
    }

    @Test
    public void storedStylesPickTheMatchingPlayLayout() throws Exception {
        // Each pair is a board value and a piece value. Board 1 gives brown_dark squares and board
        // 2 gives blue_dark; piece 3 gives wrook and piece 4 gives yrook. The four pairs cover
        // every combination.
        int[][] styles = {{1, 3}, {2, 3}, {1, 4}, {2, 4}};
        int[] rooks = {R.drawable.wrook, R.drawable.wrook, R.drawable.yrook, R.drawable.yrook};
        int[] squares = {R.color.brown_dark, R.color.blue_dark, R.color.brown_dark, R.color.blue_dark};
        Activity menu = start("MainActivity", new Intent());
        for (int i = 0; i < styles.length; i++) {
            // commit() writes synchronously, so the play screen built on the next line reads the
            // new pair.
            stored(menu).edit().putInt("BT", styles[i][0]).putInt("PT", styles[i][1]).commit();
            Activity play = start("PlayActivity", new Intent());
            // Square 7,0 holds a rook at the start, so its image shows the piece style and its
            // background colour shows the board style.
            ImageView rook = (ImageView) square(play, 7, 0);
            assertEquals(rooks[i], shadowOf(rook.getDrawable()).getCreatedFromResId());
            assertEquals(play.getColor(squares[i]), ((android.graphics.drawable.ColorDrawable) rook.getBackground()).getColor());
        }
    }
}
