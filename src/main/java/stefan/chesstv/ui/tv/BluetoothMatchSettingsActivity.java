/*
 * Sets up a two-device Bluetooth match, where the player either makes this device discoverable and
 * starts the shared BluetoothService as server, or picks a remote device and starts it as client.
 * The service reports back through mHandler. When it reports the peer's device name, this side
 * writes its own player name, and the next read is taken as the opponent's name. The two checkbox
 * settings are then saved and PlayActivity is started with both names. The connEstablished flag
 * marks that hand-off, so that onDestroy leaves the service running for PlayActivity.
 */
package stefan.chesstv.ui.tv;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BluetoothMatchSettingsActivity extends Activity{
	private EditText playerName;
	private CheckBox undo;
	private CheckBox coords;
	private Button client;
	private Button server;
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Becomes true only in the MESSAGE_READ hand-off, just before finish(), and is reset on each
	 * onResume. While it is false, destroying this screen also destroys the service.
	 */
	private boolean connEstablished;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.no_bluetooth), Toast.LENGTH_SHORT).show();
            // finish() does not return early, so the else branch is what keeps the rest of setup,
            // which uses the adapter, from running when there is no adapter.
            finish();
        }else{
	        if(!bluetoothAdapter.isEnabled()){
	        	// The enable request is asynchronous, so the layout is still built. Cancelling it
	        	// finishes this screen (REQUEST_ENABLE in onActivityResult).
	        	enableBluetooth();
	        }
	        setContentView(R.layout.activity_bluetooth_match_settings);
	        // Service messages go to mHandler below until PlayActivity installs its own handler.
	        BluetoothService.get().setHandler(mHandler);
			BluetoothService.get().setContext(this);
			client  = findViewById(R.id.btn_bt_client);
			client.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					connect();
				}
			});
			server = findViewById(R.id.btn_bt_server);
			server.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ensureDiscoverable();
				}
			});
			undo = findViewById(R.id.cb_bt_undo_play);
			coords = findViewById(R.id.cb_bt_coords_play);
			playerName = findViewById(R.id.et_bt_player_name);
			// The name field starts as the adapter's device name, and whatever it holds when
			// MESSAGE_DEVICE_NAME arrives is what the opponent receives.
			playerName.setText(bluetoothAdapter.getName());
			// The checkboxes start from stored settings and are written back only when a match
			// actually starts in MESSAGE_READ, so leaving this screen earlier keeps the old
			// values.
			undo.setChecked(Settings.isUndoButtonDisabled(this));
			coords.setChecked(Settings.isShowCoordinates(this));
			Settings.setScreenAlwaysOn(this);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the device picker or from the system discoverable prompt runs onResume,
		// so the flag is cleared again before any hand-off.
		connEstablished = false;
	}
	
	/**
	 * If the activity goes away without an established connection, the bluetooth service is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isCreated check keeps this path from touching a service that does not exist, for
		// example when onCreate stopped early for a missing adapter.
		if(BluetoothService.isCreated() && !connEstablished){
			BluetoothService.get().destroy();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == Bluetooth.REQUEST_ENABLE){
            if (resultCode == RESULT_CANCELED){
                // Bluetooth was not enabled - finish this activity
                finish();
            }
        }
        if (requestCode == Bluetooth.REQUEST_DISCOVERABLE) {
            // For the discoverable request the system returns the granted duration as the result
            // code, or RESULT_CANCELED, so any non-cancel result counts as acceptance and starts
            // the server.
            if (resultCode != RESULT_CANCELED) {
            	BluetoothService.get().startServer();
            }
        }
        if (requestCode == Bluetooth.REQUEST_CONNECT){
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address and connect to it
            	String address = data.getExtras().getString(Bluetooth.DEVICE_ADDRESS);
            	BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            	BluetoothService.get().startClient(device);
            	// Touches stay blocked while the client connects. MESSAGE_TOAST clears the flag, and
            	// a successful name exchange finishes the screen.
            	getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }
	
	private void enableBluetooth(){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, Bluetooth.REQUEST_ENABLE);
	}
	
	private void ensureDiscoverable() {
        // If the adapter is already connectable and discoverable, the server starts at once.
        // Otherwise it starts from onActivityResult after the user accepts the system prompt.
        if (bluetoothAdapter.getScanMode() !=	BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, Bluetooth.DISCOVERABLE_TIME);
            startActivityForResult(discoverableIntent, Bluetooth.REQUEST_DISCOVERABLE);
        } else {
            BluetoothService.get().startServer();
        }
    }
	
	private void connect() {
        // Launch the BluetoothDeviceListActivity to pick a device
        Intent connect = new Intent(this, BluetoothDeviceListActivity.class);
        startActivityForResult(connect, Bluetooth.REQUEST_CONNECT);
    }
	
	/**
	 * Created on the UI thread with the default constructor, so service messages are handled on
	 * the main thread and can touch the views directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Both devices run this same handler, so once connected each sends its name, and the
            // first MESSAGE_READ on either side is the peer's name.
            case Message.MESSAGE_DEVICE_NAME:
                //send this player's name to the opponent
                byte[] writeBuf = playerName.getText().toString().getBytes();
                BluetoothService.get().write(writeBuf);
                break;
            case Message.MESSAGE_READ:
            	//receive opponent's name
                byte[] readBuf = (byte[]) msg.obj;
                // Only the first arg1 bytes of the buffer hold the message. Both sides encode and
                // decode with the platform default charset.
                String opponentName = new String(readBuf,0, msg.arg1);
                //start game
                Intent play = new Intent(BluetoothMatchSettingsActivity.this,PlayActivity.class);
                play.putExtra(CSettings.FIRST_PLAYER_NAME.getKey(), playerName.getText().toString());
                play.putExtra(CSettings.SECOND_PLAYER_NAME.getKey(), opponentName);
                // Set before finish() so that onDestroy does not destroy the service that
                // PlayActivity is about to take over.
                connEstablished = true;
    			Toast.makeText(BluetoothMatchSettingsActivity.this, getResources().getString(R.string.connected_to) + " \"" + opponentName + "\".", Toast.LENGTH_SHORT).show();
                Settings.putBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), undo.isChecked(), BluetoothMatchSettingsActivity.this);
    			Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), coords.isChecked(), BluetoothMatchSettingsActivity.this);
                finish(); 
                startActivity(play);
                break;
            case Message.MESSAGE_TOAST:
                Toast.makeText(BluetoothMatchSettingsActivity.this, msg.getData().getString(Bluetooth.TOAST), Toast.LENGTH_SHORT).show();
                // Undoes the FLAG_NOT_TOUCHABLE set after a client connect was started, so the
                // screen accepts input again after a service notice.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); 
                break;
            }
		}
	};
}
