/*
 * Shows the about layout and nothing else; the TV about screen extends this class and shows the
 * same.
 */
package stefan.chesstv.ui.phone;

import android.app.Activity;
import android.os.Bundle;

import stefan.chesstv.R;

/**
 * A screen about the app, opened from the main menu.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
