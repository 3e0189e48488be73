/*
 * Sets up a local two-player match. The checkboxes start from stored settings, and Play writes all
 * three back to Settings, passes the two names as extras to PlayActivity, then finishes.
 * PlayActivity reads undo, coordinates and rotation from Settings rather than from the extras, so
 * saving them before the launch is what makes the choices take effect.
 */
package stefan.chesstv.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import stefan.chesstv.R;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.util.Settings;

public class PreMatchActivity extends Activity {
	private EditText firstPlayerName;
	private EditText secondPlayerName;
	private CheckBox undo;
	private CheckBox coords;
	private CheckBox rotate;
	private Button play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_settings);
		firstPlayerName = findViewById(R.id.et_first_player_name);
		secondPlayerName = findViewById(R.id.et_second_player_name);
		undo = findViewById(R.id.cb_undo_play);
		coords = findViewById(R.id.cb_coords_play);
		rotate = findViewById(R.id.cb_rotate_play);
		play = findViewById(R.id.btn_play);
		
		play.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				play();
			}
		});
		// The checkboxes reflect the last saved choices, including ones saved from the Bluetooth
		// setup screen, which writes the same undo and coordinates keys.
		undo.setChecked(Settings.isUndoButtonDisabled(this));
		coords.setChecked(Settings.isShowCoordinates(this));
		rotate.setChecked(Settings.isRotateTable(this));
		Settings.setScreenAlwaysOn(this);
	}
	
	/**
	 * The settings are saved before startActivity because PlayActivity.onCreate reads them from
	 * Settings. The names are sent as typed, including empty text.
	 */
	private void play(){
		Settings.putBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), undo.isChecked(), this);
		Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), coords.isChecked(), this);
		Settings.putBoolean(CSettings.ROTATE_CHESSBOARD.getKey(), rotate.isChecked(), this);
		Intent play = new Intent(this,PlayActivity.class);
		play.putExtra(CSettings.FIRST_PLAYER_NAME.getKey(), firstPlayerName.getText().toString());
		play.putExtra(CSettings.SECOND_PLAYER_NAME.getKey(), secondPlayerName.getText().toString());
		startActivity(play);
		finish();
	}
}
