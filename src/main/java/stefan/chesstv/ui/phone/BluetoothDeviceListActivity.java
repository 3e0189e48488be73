/*
 * Lets the player choose a Bluetooth device and returns its address to the caller. Bonded devices
 * fill the first list at creation. A scan fills the second list through ACTION_FOUND broadcasts,
 * which are received from onCreate until onDestroy. Both lists share one click listener, which
 * stops discovery and reads the address off the end of the row text.
 */
package stefan.chesstv.ui.phone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import stefan.chesstv.R;
import stefan.chesstv.constants.Bluetooth;

/**
 * Lists the paired devices and, after a scan, the devices found. Picking one returns RESULT_OK with
 * its address under Bluetooth.DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class BluetoothDeviceListActivity extends Activity {

    private BluetoothAdapter bluetoothAdapter;
    /**
     * A field because the receiver and the scan button change it after onCreate.
     */
    private ArrayAdapter<String> newDevices;

    // Each row reads "name\naddress"; a pick returns the address.
    private final AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stops any scan still running before the result is returned.
            bluetoothAdapter.cancelDiscovery();
            String row = (String) parent.getItemAtPosition(position);
            Intent data = new Intent();
            // The address is taken after the last newline. For a five-character name, the address
            // starts at index 6.
            data.putExtra(Bluetooth.DEVICE_ADDRESS, row.substring(row.lastIndexOf('\n') + 1));
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Rows are compared as text, so a device reported twice in one scan is listed once.
            if (newDevices.getPosition(describe(device)) < 0) {
                newDevices.add(describe(device));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ArrayAdapter<String> pairedDevices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            pairedDevices.add(describe(device));
        }
        newDevices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

        ListView pairedList = findViewById(R.id.paired_devices);
        pairedList.setAdapter(pairedDevices);
        pairedList.setOnItemClickListener(pick);
        ListView newList = findViewById(R.id.new_devices);
        newList.setAdapter(newDevices);
        newList.setOnItemClickListener(pick);

        Button scan = findViewById(R.id.button_scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each scan starts from an empty list, and any discovery already running is
                // cancelled so a new one begins.
                newDevices.clear();
                bluetoothAdapter.cancelDiscovery();
                bluetoothAdapter.startDiscovery();
            }
        });

        // Registered after newDevices exists, because onReceive adds to it.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    private static String describe(BluetoothDevice device) {
        // A device with no name gives the text null before the newline, by string concatenation.
        return device.getName() + "\n" + device.getAddress();
    }
}
