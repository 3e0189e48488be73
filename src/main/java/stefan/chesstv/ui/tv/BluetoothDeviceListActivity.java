package stefan.chesstv.ui.tv;

/**
 * The TV's device picker; it works as the phone one does.
 */
public class BluetoothDeviceListActivity extends stefan.chesstv.ui.phone.BluetoothDeviceListActivity {
}
