/*
 * Keeps the single Bluetooth RFCOMM link of a match and turns its events into handler messages.
 * startServer or startClient runs a thread that opens the link. That thread then calls
 * connected(), which stores the output stream for write() and stays on the same thread reading the
 * socket. setHandler and setContext must be called before a start, because every post and the
 * failure toast use them. A failed open posts a toast, and a read or write error posts the
 * MESSAGE_LOST text. destroy() silences all posts and closes the sockets so that blocked calls
 * return.
 */
package stefan.chesstv.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import stefan.chesstv.R;
import stefan.chesstv.constants.Bluetooth;
import stefan.chesstv.constants.Message;

/**
 * The one Bluetooth connection of a match, shared through get(). The server side listens and the
 * client side connects, each on a thread of its own; once connected, that thread reads the socket.
 * What happens is posted to the handler with the codes of Message and the keys of Bluetooth.
 */
public class BluetoothService {

    /**
     * Created lazily by get() and cleared by destroy(), both under the class lock, so isCreated
     * can check for a service without making one.
     */
    private static BluetoothService instance;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private volatile Handler handler;
    private volatile Context context;
    /**
     * Written by the connecting thread just before connected(); volatile lets the UI thread see it
     * afterwards.
     */
    private volatile boolean server;
    /**
     * Once true, both post() overloads drop everything, so events that arrive after destroy()
     * reach no handler.
     */
    private volatile boolean destroyed;
    /**
     * Kept only so destroy() can close it while accept() is blocked.
     */
    private volatile BluetoothServerSocket serverSocket;
    /**
     * Set before connect() so destroy() can close a connection still in progress; connected() sets
     * it again for the accepted socket on the server side.
     */
    private volatile BluetoothSocket socket;
    /**
     * Null until connected() has the streams.
     */
    private volatile OutputStream out;
    /**
     * Holds the last thread started; destroy() interrupts only this one.
     */
    private volatile Thread thread;

    private BluetoothService() {
    }

    public static synchronized BluetoothService get() {
        if (instance == null) {
            instance = new BluetoothService();
        }
        return instance;
    }

    public static synchronized boolean isCreated() {
        return instance != null;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * True on the side that accepted the connection.
     */
    public boolean isServer() {
        return server;
    }

    public void startServer() {
        thread = new Thread() {
            @Override
            public void run() {
                BluetoothSocket accepted;
                try {
                    // The listener is published before accept() blocks, so another thread can
                    // close it and make accept() throw.
                    BluetoothServerSocket listening = adapter.listenUsingRfcommWithServiceRecord(Bluetooth.NAME, Bluetooth._UUID);
                    serverSocket = listening;
                    accepted = listening.accept();
                    // Only one peer is taken per match, so the listener is closed as soon as a
                    // connection is accepted.
                    listening.close();
                } catch (IOException e) {
                    // This path also covers an accept() ended by destroy(); post() then stays
                    // silent because destroyed was set before the close.
                    failed();
                    return;
                }
                // Set before connected() so the value is right by the time the peer's name is
                // posted.
                server = true;
                connected(accepted, accepted.getRemoteDevice());
            }
        };
        thread.start();
    }

    public void startClient(final BluetoothDevice device) {
        thread = new Thread() {
            @Override
            public void run() {
                // A running discovery scan slows an RFCOMM connect, so it is stopped first.
                adapter.cancelDiscovery();
                BluetoothSocket connecting;
                try {
                    connecting = device.createRfcommSocketToServiceRecord(Bluetooth._UUID);
                    socket = connecting;
                    connecting.connect();
                } catch (IOException e) {
                    failed();
                    return;
                }
                server = false;
                connected(connecting, device);
            }
        };
        thread.start();
    }

    /**
     * Writes to the peer and posts what was written as MESSAGE_WRITE.
     */
    public void write(byte[] bytes) {
        try {
            // Runs on the caller's thread, and out is only set once connected() has the streams.
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // A failed write is reported as a lost peer, and nothing is echoed back as
            // MESSAGE_WRITE.
            lost();
            return;
        }
        post(Message.MESSAGE_WRITE, bytes);
    }

    /**
     * Closes the sockets, ends the thread that waits on them and drops the shared instance.
     * Nothing is posted after this.
     */
    public void destroy() {
        // Only the shared instance is cleared, so destroying a stale service leaves a newer one in
        // place.
        synchronized (BluetoothService.class) {
            if (instance == this) {
                instance = null;
            }
        }
        // The flag is set before the closes, so the exceptions they raise in the waiting thread
        // post nothing.
        destroyed = true;
        close(serverSocket);
        close(socket);
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Posts the peer's name, then reads the socket until it closes.
     */
    private void connected(BluetoothSocket connection, BluetoothDevice peer) {
        InputStream in;
        try {
            // Stored so destroy() can close it; for the server this is the first time the accepted
            // socket is kept.
            socket = connection;
            in = connection.getInputStream();
            out = connection.getOutputStream();
        } catch (IOException e) {
            failed();
            return;
        }
        // The name is posted in a Bundle before any MESSAGE_READ from this peer.
        post(Message.MESSAGE_DEVICE_NAME, Bluetooth.DEVICE_NAME, peer.getName());

        byte[] buffer = new byte[1024];
        try {
            int count;
            // read() returns -1 at end of stream, which ends the loop. Each chunk is copied
            // because the buffer is reused by the next read: a read of 7 bytes posts an array of
            // length 7.
            while ((count = in.read(buffer)) >= 0) {
                post(Message.MESSAGE_READ, Arrays.copyOf(buffer, count));
            }
        } catch (IOException e) {
            // Treated as a closed connection.
        }
        // Reached on end of stream and on a read error alike, so the game always learns the link
        // is gone unless the service was destroyed.
        lost();
    }

    private void failed() {
        post(Message.MESSAGE_TOAST, Bluetooth.TOAST, context.getString(R.string.connection_failed));
    }

    /**
     * The peer is gone: posted as if it had sent MESSAGE_LOST, which closes the game.
     */
    private void lost() {
        // Uses the same MESSAGE_READ path as peer data, so the receiver needs no separate case.
        post(Message.MESSAGE_READ, Message.MESSAGE_LOST.getBytes());
    }

    private void post(int what, byte[] bytes) {
        if (!destroyed) {
            // arg1 carries the byte count and obj the array itself; arg2 is -1.
            handler.obtainMessage(what, bytes.length, -1, bytes).sendToTarget();
        }
    }

    private void post(int what, String key, String text) {
        if (!destroyed) {
            android.os.Message msg = handler.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString(key, text);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Accepts null so destroy() can run before either socket exists.
     */
    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
    }
}
