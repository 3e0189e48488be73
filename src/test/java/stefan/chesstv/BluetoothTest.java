/*
 * Drives the Bluetooth match setup and game on Robolectric shadows. The test acts as the remote
 * player by writing into the shadow socket's input feeder, and it reads what the app sent from the
 * output sink. Hosting and joining both end in the name exchange, after which moves, undo, resign
 * and loss of the peer are checked. A failed connect is checked without any exchange. After each
 * test, endService destroys the shared service so no instance or connection thread carries over.
 */
package stefan.chesstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stefan.chesstv.bluetooth.BluetoothService;
import stefan.chesstv.constants.Bluetooth;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.util.Settings;

/**
 * Robolectric's Bluetooth shadows stand in for the radio; the test plays the peer through the
 * shadow socket's streams.
 */
public class BluetoothTest extends Screens {

    public BluetoothTest(String ui) {
        super(ui);
    }

    @After
    public void endService() {
        // isCreated avoids creating a service only to destroy it in tests that never used one.
        if (BluetoothService.isCreated()) {
            BluetoothService.get().destroy();
        }
    }

    private static BluetoothDevice peer() {
        // The fixed address is checked later in the picker's result.
        BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(peer).setName("Bob's phone");
        return peer;
    }

    private Activity setup() throws Exception {
        Activity setup = start("BluetoothMatchSettingsActivity", new Intent());
        ((EditText) setup.findViewById(R.id.et_bt_player_name)).setText("Ann");
        return setup;
    }


    /**
     * Waits until the app's write reaches the sink, then takes one read of up to 64 bytes; the
     * messages here are short enough to arrive whole.
     */
    private static String received(InputStream sink) throws Exception {
        waitFor(() -> {
            try {
                return sink.available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] buffer = new byte[64];
        return new String(buffer, 0, sink.read(buffer));
    }

    /**
     * The name exchange: this side sends its name once connected; the peer's name opens the game.
     */
    private Activity exchangeNames(Activity setup, BluetoothSocket socket) throws Exception {
        // The local name is the first thing written once the socket is up.
        assertEquals("Ann", received(shadowOf(socket).getOutputStreamSink()));
        shadowOf(socket).getInputStreamFeeder().write("Bob".getBytes());
        // The setup closes once the peer's name arrives, and the toast quotes that name.
        waitFor(setup::isFinishing);
        assertEquals(setup.getString(R.string.connected_to) + " \"Bob\".", ShadowToast.getTextOfLatestToast());
        Activity play = follow(setup);
        assertEquals("Ann", ((TextView) play.findViewById(R.id.tv_first_player)).getText().toString());
        assertEquals("Bob", ((TextView) play.findViewById(R.id.tv_second_player)).getText().toString());
        return play;
    }

    @Test
    public void withoutAnAdapterTheSetupSaysSoAndCloses() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity setup = start("BluetoothMatchSettingsActivity", new Intent());
        assertEquals(setup.getString(R.string.no_bluetooth), ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void anAdapterTurnedOffIsAskedToTurnOnAndACancelCloses() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity setup = start("BluetoothMatchSettingsActivity", new Intent());
        Intent request = shadowOf(setup).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(setup).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void hostingAcceptsThePeerAndOpensATurnedWaitingGame() throws Exception {
        // Starts the adapter connectable but not discoverable.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        Activity setup = setup();
        Settings.putBoolean(CSettings.ROTATE_CHESSBOARD.getKey(), false, setup);
        setup.findViewById(R.id.btn_bt_server).performClick();
        Intent request = shadowOf(setup).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(120, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // A discoverable request returns the granted duration in seconds as its result code, so
        // 120 means it was accepted.
        shadowOf(setup).receiveResult(request, 120, null);

        // The server thread publishes its listener before accept(), so the test reads that private
        // field to hand it a peer.
        waitFor(() -> ReflectionHelpers.getField(BluetoothService.get(), "serverSocket") != null);
        BluetoothServerSocket listening = ReflectionHelpers.getField(BluetoothService.get(), "serverSocket");
        // deviceConnected makes the pending accept() return this socket, which the test then plays
        // on.
        BluetoothSocket socket = shadowOf(listening).deviceConnected(peer());
        Activity play = exchangeNames(setup, socket);
        assertTrue(BluetoothService.get().isServer());
        // With per-move rotation off, the host still sees the board turned 180 degrees, and its
        // pawn on row 1 cannot move first.
        assertEquals(180f, play.findViewById(R.id.chessboard).getRotation(), 0f);
        assertFalse(square(play, 1, 4).isEnabled());

        // The peer plays white and moves first; then this side may move.
        shadowOf(socket).getInputStreamFeeder().write("6 4 4 4".getBytes());
        // The move arrives as from-row, from-column, to-row, to-column, the same order move()
        // takes.
        waitFor(() -> square(play, 1, 4).isEnabled());
        assertNotNull(((ImageView) square(play, 4, 4)).getDrawable());

        // Only this side's player can resign here, so the peer wins, whatever the local rotation.
        play.findViewById(R.id.resign).performClick();
        idle();
        // The winner's name appears in upper case.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("BOB"));
    }

    @Test
    public void joiningConnectsToTheDevicePickedAndPlaysOverTheSocket() throws Exception {
        BluetoothDevice device = peer();
        // The test relies on the shadow device returning this same socket when the service creates
        // its own.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(Bluetooth._UUID);
        Activity setup = setup();
        setup.findViewById(R.id.btn_bt_client).performClick();
        // peek leaves the request queued so follow() can still open the picker; the same intent is
        // answered later.
        Intent request = shadowOf(setup).peekNextStartedActivity();
        Activity list = follow(setup);
        list.findViewById(R.id.button_scan).performClick();
        // A found broadcast stands in for a device seen by the scan.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        ListView found = (ListView) list.findViewById(R.id.new_devices);
        // Lays out the list rows so the click on row 0 lands on a real row.
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Checks the literal key, which ties Bluetooth.DEVICE_ADDRESS to its text.
        assertEquals("00:11:22:33:44:55", picked.getStringExtra("device_address"));
        shadowOf(setup).receiveResult(request, Activity.RESULT_OK, picked);

        Activity play = exchangeNames(setup, socket);
        assertFalse(BluetoothService.get().isServer());
        // The joiner plays white and sees the board upright.
        assertEquals(0f, play.findViewById(R.id.chessboard).getRotation(), 0f);
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        OutputStream peer = shadowOf(socket).getInputStreamFeeder();

        // This side plays white: its move goes out and it waits.
        move(play, 6, 4, 4, 4);
        assertEquals("6 4 4 4", received(sent));
        // After its move, this side's pieces stay locked until the peer replies.
        assertFalse(square(play, 6, 3).isEnabled());
        play.findViewById(R.id.undo).performClick();
        idle();
        // Undo is sent as the single letter u and takes the local move back.
        assertEquals("u", received(sent));
        assertNull(((ImageView) square(play, 4, 4)).getDrawable());
        move(play, 6, 4, 4, 4);
        assertEquals("6 4 4 4", received(sent));

        // The peer's move is replayed, then taken back by its undo.
        peer.write("1 4 3 4".getBytes());
        // The peer's reply unlocks this side's pieces.
        waitFor(() -> square(play, 6, 3).isEnabled());
        assertNotNull(((ImageView) square(play, 3, 4)).getDrawable());
        peer.write("u".getBytes());
        // The peer's undo gives the turn back to the peer, so this side is locked again.
        waitFor(() -> !square(play, 6, 3).isEnabled());
        assertNull(((ImageView) square(play, 3, 4)).getDrawable());
        assertNotNull(((ImageView) square(play, 1, 4)).getDrawable());

        // The peer goes away: the game closes.
        peer.close();
        // Closing the feeder ends the service's read loop, and the lost message it posts closes
        // the game.
        waitFor(play::isFinishing);
    }

    @Test
    public void aConnectionThatFailsIsShownAndTheSetupCanBeUsedAgain() throws Exception {
        BluetoothDevice device = peer();
        // The shadow socket refuses to connect once closed.
        device.createRfcommSocketToServiceRecord(Bluetooth._UUID).close();
        Activity setup = setup();
        setup.findViewById(R.id.btn_bt_client).performClick();
        Intent request = shadowOf(setup).getNextStartedActivity();
        Intent picked = new Intent().putExtra(Bluetooth.DEVICE_ADDRESS, device.getAddress());
        shadowOf(setup).receiveResult(request, Activity.RESULT_OK, picked);
        // The toast comes from the connecting thread through the handler, so the test waits for
        // it.
        waitFor(() -> setup.getString(R.string.connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The flag is clear, so the setup window takes touches again and the player can retry.
        assertEquals(0, setup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertFalse(setup.isFinishing());
    }
}
