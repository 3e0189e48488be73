/*
 * Runs one chess game, either local or over Bluetooth. onCreate picks a layout from the stored
 * piece and board types, wraps the 8-by-8 board cells and two 16-slot containers, and builds a
 * GameHandler whose blocked or unblocked state decides whose turn the screen accepts. Cell taps go
 * to GameHandler.move. mHandler receives rotation requests, the peer's moves and undos, and echoes
 * of this side's own sends, and it toggles blocking and the undo button to match. Resigning, by
 * button or back press, shows a dialog naming the winner.
 */
package stefan.chesstv.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import stefan.chesstv.R;
import stefan.chesstv.bluetooth.BluetoothService;
import stefan.chesstv.constants.Bluetooth;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.constants.Dialog;
import stefan.chesstv.constants.Message;
import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.dialogs.ResignDialog;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Container;
import stefan.chesstv.game.GameHandler;
import stefan.chesstv.util.Settings;

public class PlayActivity extends Activity {
    private Container firstCont;
    private Container secondCont;
    private GameHandler gameHandler;

    private TableLayout board;

    private TextView firstPlayerName;
    private TextView secondPlayerName;

    private Button undoButton;
    private Button resignButton;


    // handles rotation requests, received and sent moves and toast messages
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // MESSAGE_READ is text received from the peer and MESSAGE_WRITE is text this side sent.
            switch (msg.what) {
                // The handler's thread pauses for 200 ms before the board flips. An interrupt only
                // prints the stack trace, and the rotation still happens.
                case Message.MESSAGE_ROTATE:
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    rotateBoard();
                    break;
                case Message.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;

                    // Only the first msg.arg1 bytes of the buffer are decoded, using the platform
                    // default charset.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    // MESSAGE_LOST closes the screen and UNDO_MSG is the peer's undo, after which
                    // this side waits again. Anything else is a move: this side may play, and undo
                    // is switched off because the peer has replied.
                    if (readMessage.equals(Message.MESSAGE_LOST)) {
                        finish();
                    } else if (readMessage.equals(Bluetooth.UNDO_MSG)) {
                        gameHandler.onRemoteUndo();
                        gameHandler.block();
                    } else {
                        gameHandler.onRemoteMove(readMessage);
                        gameHandler.unBlock();
                        undoButton.setEnabled(false);
                    }
                    break;
                case Message.MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // Echo of this side's own send. After sending UNDO_MSG it is our turn again.
                    // After a move we wait for the peer and may undo that move.
                    String writeMessage = new String(writeBuf, 0, msg.arg1);
                    if (writeMessage.equals(Bluetooth.UNDO_MSG)) {
                        undoButton.setEnabled(false);
                        gameHandler.unBlock();
                    } else {
                        gameHandler.block();
                        undoButton.setEnabled(true);
                    }
                    break;
                case Message.MESSAGE_TOAST:
                    // The toast text is read from the message's data bundle under the
                    // Bluetooth.TOAST key.
                    Toast.makeText(PlayActivity.this, msg.getData().getString(Bluetooth.TOAST), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set proper theme
        if (Settings.getPieceType(this) == CSettings.PIECE_B_W.getInt() &&
                Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BLUE.getInt()) {
            setContentView(R.layout.activity_play_2);
        } else if (Settings.getPieceType(this) == CSettings.PIECE_O_Y.getInt() &&
                Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BROWN.getInt()) {
            setContentView(R.layout.activity_play_3);
        } else if (Settings.getPieceType(this) == CSettings.PIECE_O_Y.getInt() &&
                Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BLUE.getInt()) {
            setContentView(R.layout.activity_play_4);
        } else {
            // Any other combination falls back to layout 1, including black-and-white pieces on a
            // brown board or an unrecognised stored value.
            setContentView(R.layout.activity_play_1);
        }

        firstPlayerName = findViewById(R.id.tv_first_player);
        secondPlayerName = findViewById(R.id.tv_second_player);
        undoButton = findViewById(R.id.undo);
        resignButton = findViewById(R.id.resign);

        // gameHandler is still null here but is assigned later in onCreate, before any click can
        // be delivered.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameHandler.undo();
            }
        });
        resignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResign();
            }
        });

        Settings.setScreenAlwaysOn(this);

        TableLayout firstContainer = findViewById(R.id.first_container);
        TableLayout secondContainer = findViewById(R.id.second_container);
        board = findViewById(R.id.chessboard);
        // getChessboard also attaches the tap listeners that forward each cell's row and column to
        // gameHandler.move.
        Chessboard chessboard = new Chessboard(getChessboard(board), this);

        firstPlayerName.setText(getIntent().getStringExtra(CSettings.FIRST_PLAYER_NAME.getKey()));
        secondPlayerName.setText(getIntent().getStringExtra(CSettings.SECOND_PLAYER_NAME.getKey()));

        firstCont = new Container(getContainer(firstContainer), false);
        secondCont = new Container(getContainer(secondContainer), true);

        if (BluetoothService.isCreated()) {
            // The shared service now posts its reads, writes and toasts to this activity's
            // mHandler.
            BluetoothService.get().setHandler(mHandler);
            BluetoothService.get().setContext(this);

            // The server swaps the two containers, starts with the board turned 180 degrees and
            // waits blocked, so the client side gets the first move.
            if (BluetoothService.get().isServer()) {
                gameHandler = new GameHandler(chessboard, secondCont, firstCont, true, false, Settings.isShowCoordinates(this), mHandler);
                rotateBoardB(180);
                gameHandler.block();
            } else {
                gameHandler = new GameHandler(chessboard, firstCont, secondCont, true, false, Settings.isShowCoordinates(this), mHandler);
                gameHandler.unBlock();
            }
        } else {
            //not using bluetooth - just normal game
            gameHandler = new GameHandler(chessboard, firstCont, secondCont, false, Settings.isRotateTable(this), Settings.isShowCoordinates(this), mHandler);
            // The local game passes false and the rotate-table setting where the Bluetooth
            // branches pass true and false.
            gameHandler.unBlock();
        }

        if (Settings.isUndoButtonDisabled(this)) {
            // INVISIBLE keeps the button's space in the layout. The Bluetooth messages can still
            // enable it, but it stays hidden.
            undoButton.setVisibility(View.INVISIBLE);
        } else {
            undoButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the game. It opens the same resign dialog as the resign button.
        onResign();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // This runs on every resume, not only at creation.
        Settings.hideStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BluetoothService.isCreated()) {
            // Whenever a BluetoothService exists, leaving this screen calls destroy on it.
            BluetoothService.get().destroy();
        }
    }

    private void onResign() {
        String winner;
        // The player on move is the one resigning. With table rotation on, or over Bluetooth where
        // the second label is the peer, the second label's name is always taken as the winner.
        if (BluetoothService.isCreated() || Settings.isRotateTable(this) || gameHandler.isOnMove(PieceColor.WHITE)) {
            winner = secondPlayerName.getText().toString();
        } else {
            winner = firstPlayerName.getText().toString();
        }
        ResignDialog dialog = new ResignDialog();

        Bundle arguments = new Bundle();
        // The winner's name is upper-cased with the default locale and passed under Dialog.WINNER.
        arguments.putString(Dialog.WINNER, winner.toUpperCase());
        dialog.setArguments(arguments);
        // The dialog is shown through the fragment manager under the Dialog.RESIGN_DIALOG tag.
        dialog.show(getFragmentManager(), Dialog.RESIGN_DIALOG);
    }

    /**
     * The board toggles between 0 and 180 degrees, and any current angle other than exactly 180
     * goes to 180. The containers are then flipped and the two name labels swap texts, so a second
     * call restores the first layout.
     */
    private void rotateBoard() {
        float angle = board.getRotation();

        if (angle == 180.0f) {
            rotateBoardB(0);
        } else {
            rotateBoardB(180);
        }

        Container.flip(firstCont, secondCont);

        String temp = firstPlayerName.getText().toString();
        firstPlayerName.setText(secondPlayerName.getText());
        secondPlayerName.setText(temp);
    }

    /**
     * Each cell is turned by the same angle as the table. At 180 the two turns cancel, so piece
     * images stay upright on screen while their positions are mirrored.
     */
    private void rotateBoardB(float angle) {
        board.setRotation(angle);
        for (int i = 0; i < Chessboard.DIMENSION; i++) {
            TableRow row = (TableRow) board.getChildAt(i);
            for (int j = 0; j < Chessboard.DIMENSION; j++) {
                row.getChildAt(j).setRotation(angle);
            }
        }
    }

    /**
     * fields[i][j] is child j of table row i. The listener captures final copies of i and j.
     * Rotation does not change child indexes, so a tap always reports the layout row and column,
     * whatever the board's current angle.
     */
    private ImageView[][] getChessboard(TableLayout table) {
        ImageView[][] fields = new ImageView[Chessboard.DIMENSION][Chessboard.DIMENSION];

        for (int i = 0; i < Chessboard.DIMENSION; i++) {
            TableRow tableRow = (TableRow) table.getChildAt(i);
            for (int j = 0; j < Chessboard.DIMENSION; j++) {
                fields[i][j] = (ImageView) tableRow.getChildAt(j);
                final int finalI = i;
                final int finalJ = j;
                fields[i][j].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gameHandler.move(finalI, finalJ);
                    }
                });
            }
        }


        return fields;
    }

    /**
     * The container's first two rows, eight children each, are flattened in row order. For
     * example, row 1, column 3 becomes index 8 + 3 = 11.
     */
    private ImageView[] getContainer(TableLayout container) {
        ImageView[] fields = new ImageView[16];

        int counter = 0;
        for (int i = 0; i < 2; i++) {
            TableRow tableRow = (TableRow) container.getChildAt(i);
            for (int j = 0; j < 8; j++, counter++) {
                fields[counter] = (ImageView) tableRow.getChildAt(j);
            }
        }

        return fields;
    }


}
