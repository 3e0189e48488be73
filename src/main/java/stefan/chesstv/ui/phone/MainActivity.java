/*
 * Main menu with four buttons that open PreMatchActivity, SettingsActivity,
 * BluetoothMatchSettingsActivity and AboutActivity. The screen and status bar options are
 * reapplied in onResume so they hold whenever the menu comes back to the foreground.
 */
package stefan.chesstv.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import stefan.chesstv.R;
import stefan.chesstv.util.Settings;

public class MainActivity extends Activity {

	private Button multi_player, settings, bluetooth, about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		
		multi_player = findViewById(R.id.btn_multi_player);
		multi_player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startMultiPlayerGame();
			}
		});
		
		settings = findViewById(R.id.btn_settings);
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSettingsActivity();
			}
		});
		
		bluetooth = findViewById(R.id.btn_bluetooth);
		bluetooth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startBluetoothManagerActivity();
			}
		});
		
		about = findViewById(R.id.btn_about);
		about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startAboutActivity();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied here rather than in onCreate so they are restored each time the user returns
		// from another screen.
		Settings.setScreenAlwaysOn(this);
		Settings.hideStatusBar(this);
	}
	
	private void startMultiPlayerGame() {
		Intent multi_player = new Intent(this, PreMatchActivity.class);
		startActivity(multi_player);
	}
	
	private void startBluetoothManagerActivity() {
		Intent connect = new Intent(this, BluetoothMatchSettingsActivity.class);
		startActivity(connect);
	}

	private void startSettingsActivity() {
		Intent settings = new Intent(this, SettingsActivity.class);
		startActivity(settings);
		// Unlike the other three launchers, this one finishes the menu, so it is not left on the
		// back stack behind the settings screen.
		finish();
	}
	
	private void startAboutActivity() {
		Intent about = new Intent(this, AboutActivity.class);
		startActivity(about);
	}
}
