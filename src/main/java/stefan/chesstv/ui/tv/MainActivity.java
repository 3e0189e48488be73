/*
 * Shows the home menu, where each of four buttons starts one screen: local match setup, settings,
 * Bluetooth match setup or about. Only the settings launch also finishes this menu. onResume
 * applies the screen-on and status-bar settings each time the menu comes back to the front.
 */
package stefan.chesstv.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import stefan.chesstv.R;
import stefan.chesstv.util.Settings;

public class MainActivity extends Activity {
	private Button multi_player;
	private Button settings;
	private Button bluetooth;
	private Button about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		multi_player = findViewById(R.id.btn_multi_player);
		multi_player.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startMultiPlayerGame();
			}

		});
		settings = findViewById(R.id.btn_settings);
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettingsActivity();
			}

		});
		
		bluetooth = findViewById(R.id.btn_bluetooth);
		bluetooth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startBluetoothManagerActivity();
			}
		});
		
		about = findViewById(R.id.btn_about);
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startAboutActivity();
			}
		});

	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Placed in onResume rather than onCreate so it is applied again whenever another screen
		// returns here.
		Settings.setScreenAlwaysOn(this);
    	Settings.hideStatusBar(this);
	}

	private void startMultiPlayerGame() {
		Intent multi_player = new Intent(this, PreMatchActivity.class);
		startActivity(multi_player);
	}

	private void startBluetoothManagerActivity(){
		Intent connect = new Intent(this, BluetoothMatchSettingsActivity.class);
		startActivity(connect);
	}

	private void startSettingsActivity() {
		Intent settings = new Intent(this, SettingsActivity.class);
		startActivity(settings);
        // Unlike the other three launches, this one finishes the menu, so it does not stay on the
        // back stack under the settings screen.
        finish();
	}
	private void startAboutActivity(){
		Intent about = new Intent(this, AboutActivity.class);
		startActivity(about);
	}

}
