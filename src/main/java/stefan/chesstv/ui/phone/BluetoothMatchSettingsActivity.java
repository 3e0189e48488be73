/*
 * Sets up a two-player Bluetooth match. It checks for an adapter and asks to turn Bluetooth on,
 * then lets the user either host or join. Hosting makes the device discoverable and then starts a
 * server in the shared BluetoothService. Joining picks a device from BluetoothDeviceListActivity
 * and starts a client. The service reports back through mHandler, which is registered in onCreate
 * before any button can start a connection. Once names are swapped, the undo and coordinate
 * options are saved and PlayActivity opens with both player names. connEstablished decides in
 * onDestroy whether the service is torn down.
 */
package stefan.chesstv.ui.phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import stefan.chesstv.R;
import stefan.chesstv.bluetooth.BluetoothService;
import stefan.chesstv.constants.Bluetooth;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.constants.Message;
import stefan.chesstv.util.Settings;

public class BluetoothMatchSettingsActivity extends Activity {
	
	private BluetoothAdapter bluetoothAdapter;
	
	private boolean connEstablished;
	private Button client, server;
	private CheckBox undo, coords;
	private EditText playerName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();		
		// With no adapter the activity finishes at once and skips setContentView, so every view
		// field stays null.
		if(bluetoothAdapter == null) {
			Toast.makeText(this, getResources().getString(R.string.no_bluetooth), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if(!bluetoothAdapter.isEnabled()) {
				enableBluetooth();
			}
			
			setContentView(R.layout.activity_bluetooth_match_settings);
			
			BluetoothService.get().setHandler(mHandler);
			BluetoothService.get().setContext(this);
			
			client = findViewById(R.id.btn_bt_client);
			client.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					connect();
				}
			});
			
			server = findViewById(R.id.btn_bt_server);
			server.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ensureDiscoverable();
				}
			});
			
			undo = findViewById(R.id.cb_bt_undo_play);
			coords = findViewById(R.id.cb_bt_coords_play);
			playerName = findViewById(R.id.et_bt_player_name);
			playerName.setText(bluetoothAdapter.getName());
			// The checkbox shows the disable-undo setting, and the same meaning is written back
			// under DISABLE_UNDO_BUTTON when the match starts.
			undo.setChecked(Settings.isUndoButtonDisabled(this));
			coords.setChecked(Settings.isShowCoordinates(this));
			
			Settings.setScreenAlwaysOn(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset on every resume so a return to this screen counts as unconnected; only a received
		// opponent name sets it to true.
		connEstablished = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(BluetoothService.isCreated()) {
			// Skipped after a successful name exchange so the open connection outlives this
			// activity for PlayActivity; otherwise leaving the screen shuts the service down.
			if(!connEstablished) {
				BluetoothService.get().destroy();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Declining the enable request ends the screen, since neither hosting nor joining can work
		// without Bluetooth.
		if(requestCode == Bluetooth.REQUEST_ENABLE
				&& resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
		
		if(requestCode == Bluetooth.REQUEST_DISCOVERABLE) {
			if(resultCode != Activity.RESULT_CANCELED) {
				BluetoothService.get().startServer();
			}
		}
		
		if(requestCode == Bluetooth.REQUEST_CONNECT &&
				resultCode == Activity.RESULT_OK) {
			String address = data.getExtras()
				.getString(Bluetooth.DEVICE_ADDRESS);
			
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			
			BluetoothService.get().startClient(device);
			
			// Touch is blocked while the client connects; a MESSAGE_TOAST from the service lifts
			// the block, and a successful match finishes the screen.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what) {
				// connection ready: send our player name
				case Message.MESSAGE_DEVICE_NAME:
					// Each side sends its own name first, and the other side's name then arrives
					// as MESSAGE_READ.
					byte[] writeBuf = playerName.getText().toString().getBytes();
					BluetoothService.get().write(writeBuf);
					break;
				// opponent's player name received
				case Message.MESSAGE_READ:
					byte[] readBuf = (byte[])msg.obj;
					// msg.arg1 carries the number of bytes read, so only that part of the buffer
					// becomes the name.
					String opponentName = new String(readBuf, 0, msg.arg1);
					
					Intent play = new Intent(BluetoothMatchSettingsActivity.this, PlayActivity.class);
					play.putExtra(CSettings.FIRST_PLAYER_NAME.getKey(), playerName.getText().toString());
					play.putExtra(CSettings.SECOND_PLAYER_NAME.getKey(), opponentName);
					
					// Set before finish so that onDestroy keeps the service alive for
					// PlayActivity.
					connEstablished = true;
					Toast.makeText(BluetoothMatchSettingsActivity.this, getResources().getString(R.string.connected_to) 
							+ " \"" + opponentName + "\"." , Toast.LENGTH_SHORT).show();
					
					Settings.putBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), undo.isChecked(), BluetoothMatchSettingsActivity.this);
					Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), coords.isChecked(), BluetoothMatchSettingsActivity.this);

					finish();
					startActivity(play);
					break;
				// error message from the service
				case Message.MESSAGE_TOAST:
					Toast.makeText(BluetoothMatchSettingsActivity.this, msg.getData().getString(Bluetooth.TOAST), Toast.LENGTH_SHORT).show();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					break;
			}
		}
	};
	
	private void enableBluetooth() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);		
		this.startActivityForResult(enableBtIntent, Bluetooth.REQUEST_ENABLE);
	}
	
	private void ensureDiscoverable() {		
		// If the adapter is already discoverable, the server starts at once without asking the
		// user again.
		if (bluetoothAdapter.getScanMode() !=
			    BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, Bluetooth.DISCOVERABLE_TIME);
			startActivityForResult(discoverableIntent, Bluetooth.REQUEST_DISCOVERABLE);
		} else {
			BluetoothService.get().startServer();
		}
	}
	
	private void connect() {
		Intent connect = new Intent(this, BluetoothDeviceListActivity.class);
		startActivityForResult(connect, Bluetooth.REQUEST_CONNECT);
	}
}
