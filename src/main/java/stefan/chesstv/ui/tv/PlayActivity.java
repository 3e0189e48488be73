/*
 * Runs a chess game, either local for two players or over an existing Bluetooth connection.
 * onCreate picks one of four layouts from the piece and board settings, collects the 8x8 square
 * views and two 16-slot piece containers, and builds a GameHandler that posts back to mHandler. In
 * Bluetooth mode it takes over the service's handler. The server side shows the board turned 180
 * degrees and starts blocked, while the client starts unblocked. From then on mHandler drives the
 * turns: after a send this device is blocked, after a received move it is unblocked, and
 * MESSAGE_ROTATE flips the board together with the names and containers.
 */
package stefan.chesstv.ui.tv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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
	private GameHandler gameHandler;
	private Button undoButton;
	private Button resignButton;
	private TextView firstPlayerName;
	private TextView secondPlayerName;
	private TableLayout board;
	private Container firstCont;
	private Container secondCont;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Two stored values choose the layout. Every combination not listed, such as PIECE_B_W
		// with a brown board, falls through to activity_play_1.
		if(Settings.getPieceType(this) == CSettings.PIECE_B_W.getInt()
				&& Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BLUE.getInt())
			setContentView(R.layout.activity_play_2);
		else if(Settings.getPieceType(this) == CSettings.PIECE_O_Y.getInt()
				&& Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BROWN.getInt())
			setContentView(R.layout.activity_play_3);
		else if(Settings.getPieceType(this) == CSettings.PIECE_O_Y.getInt()
				&& Settings.getBlackboardType(this) == CSettings.BLACKBOARD_BLUE.getInt())
			setContentView(R.layout.activity_play_4);
		else
			setContentView(R.layout.activity_play_1);

		firstPlayerName = findViewById(R.id.tv_first_player);
		secondPlayerName = findViewById(R.id.tv_second_player);
		undoButton = findViewById(R.id.undo);
		resignButton = findViewById(R.id.resign);
		undoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				gameHandler.undo();
			}
		});
		resignButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onResign();
			}
		});
		Settings.setScreenAlwaysOn(this);
		TableLayout firstContainer = findViewById(R.id.first_container);
		TableLayout secondContainer = findViewById(R.id.second_container);
		board = findViewById(R.id.chessboard);
		// The square listeners read gameHandler only when clicked, so it can be assigned further
		// down in this method.
		Chessboard chessboard = new Chessboard(getChessboard(board), this);
		firstPlayerName.setText(getIntent().getStringExtra(CSettings.FIRST_PLAYER_NAME.getKey()));
		secondPlayerName.setText(getIntent().getStringExtra(CSettings.SECOND_PLAYER_NAME.getKey()));
		firstCont = new Container(getContainer(firstContainer), false);
		secondCont = new Container(getContainer(secondContainer), true);
		if(BluetoothService.isCreated()){
			//take over the bt connection service by setting its context and handler to this activity's ones
			BluetoothService.get().setHandler(mHandler);
			BluetoothService.get().setContext(this);
			if(BluetoothService.get().isServer()){
				// On the server the containers are passed in swapped order and only the board is
				// turned, through rotateBoardB. The names and containers stay in place, unlike
				// with rotateBoard.
				gameHandler = new GameHandler(chessboard, secondCont, firstCont, true, false, Settings.isShowCoordinates(this), mHandler);
				rotateBoardB(180);
				//we are the bt server; the opponent moves first
				gameHandler.block();
			}else{
				gameHandler = new GameHandler(chessboard, firstCont, secondCont, true, false, Settings.isShowCoordinates(this), mHandler);
				gameHandler.unBlock();
			}
		}else{
			// Only a local game passes the stored rotate-table setting. Both Bluetooth branches
			// pass false in that position.
			gameHandler = new GameHandler(chessboard, firstCont, secondCont, false, Settings.isRotateTable(this), Settings.isShowCoordinates(this), mHandler);
			gameHandler.unBlock();
		}
		if(Settings.isUndoButtonDisabled(this)){
			undoButton.setVisibility(View.INVISIBLE);
		}else

		{
			undoButton.setVisibility(View.VISIBLE); 
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the game directly. It opens the resign dialog, the same as the
		// resign button.
		onResign();
	}

	@Override
	protected void onResume(){
		super.onResume();
		Settings.hideStatusBar(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy bt connection manager when game is finished
		if(BluetoothService.isCreated()){
			BluetoothService.get().destroy();
		}
	}

	private void onResign(){
		String winner;
		// In a local game with rotation off, the first player is named winner when white is not on
		// move. In every other case, the second player is.
		if(!BluetoothService.isCreated() && !Settings.isRotateTable(this) && !gameHandler.isOnMove(PieceColor.WHITE)){
			winner = firstPlayerName.getText().toString();
		}else{
			winner = secondPlayerName.getText().toString();
		}
		ResignDialog d = new ResignDialog();
		Bundle b = new Bundle();
		// The winner's name is passed uppercased under Dialog.WINNER.
		b.putString(Dialog.WINNER, winner.toUpperCase());
		d.setArguments(b);
		d.show(getFragmentManager(), Dialog.RESIGN_DIALOG);
	}

	/**
	 * Toggles the angle: 180 goes to 0, and any other angle goes to 180. Containers and names are
	 * swapped as well, so each label stays on its player's side.
	 */
	private void rotateBoard(){
		float angle = board.getRotation();
		if(angle == 180){
			rotateBoardB(0);
		}else{
			rotateBoardB(180);
		}

		Container.flip(firstCont, secondCont);
		String temp = firstPlayerName.getText().toString();
		firstPlayerName.setText(secondPlayerName.getText());
		secondPlayerName.setText(temp);
	}

	private void rotateBoardB(float angle){
		board.setRotation(angle);
		// Each square is also given the same angle. Inside a table turned by 180 degrees, a cell
		// turned by 180 degrees shows its piece upright, because the two turns cancel.
		for(int i=0; i<Chessboard.DIMENSION;i++){
			TableRow row = (TableRow) board.getChildAt(i);
			for(int j=0; j<Chessboard.DIMENSION;j++){
				row.getChildAt(j).setRotation(angle);
			}
		}
	}

	/**
	 * Row i, column j of the table becomes fields[i][j], and a click reports that same (i, j) to
	 * gameHandler.move. The final copies exist so that the listeners can capture the loop indices.
	 */
	private ImageView[][] getChessboard(TableLayout table){
		ImageView[][] fields = new ImageView[Chessboard.DIMENSION][Chessboard.DIMENSION];

		for(int i=0; i<Chessboard.DIMENSION;i++){
			final int finalRow = i;
			TableRow row = (TableRow) table.getChildAt(i);
			for(int j=0; j<Chessboard.DIMENSION;j++){
				final int finalColumn = j;
				fields[i][j] = (ImageView) row.getChildAt(j);
				fields[i][j].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						gameHandler.move(finalRow, finalColumn);
					}
				});
			}
		}
		return fields;
	}

	private ImageView[] getContainer(TableLayout container){
		// The container has 2 rows of 8 views, filled row by row, so row 1, column 0 lands at
		// index 8 and the last view at index 15.
		ImageView[] fields = new ImageView[16];
		int k = 0;
		for(int i=0; i<2;i++){
			TableRow row = (TableRow) container.getChildAt(i);
			for(int j=0; j<8;j++){
				fields[k] = (ImageView) row.getChildAt(j);
				k++;
			}
		}
		return fields;
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Message.MESSAGE_ROTATE:
				//rotate the board for the other player after a short pause
				try {
					// This sleep runs on the main thread, so the whole UI is stalled for 200 ms
					// before the flip.
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rotateBoard();
				break;
			case Message.MESSAGE_WRITE:
				//after this device sent a move or an undo request
				byte[] writeBuf = (byte[]) msg.obj;

				// Only the first arg1 bytes of the buffer are the sent text.
				String writeMessage = new String(writeBuf, 0, msg.arg1);
				// MESSAGE_WRITE reports what this device sent: UNDO_MSG is an undo request, and
				// anything else is a move.
				if(writeMessage.equals(Bluetooth.UNDO_MSG)){
					// After sending an undo this device moves again, and the undo button stays off
					// until its next sent move re-enables it in the else branch.
					undoButton.setEnabled(false);
					gameHandler.unBlock();
				}else{
					gameHandler.block();
					undoButton.setEnabled(true);
				}
				break;
			case Message.MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				String readMessage = new String(readBuf, 0, msg.arg1);

				// Received MESSAGE_LOST ends the game, UNDO_MSG is the opponent's undo, and any other
				// string is passed to onRemoteMove as a move.
				if(readMessage.equals(Message.MESSAGE_LOST)){
					//end game
					finish();
				}else if(readMessage.equals(Bluetooth.UNDO_MSG)){
					// The opponent's undo returns the turn to them, so this device blocks input.
					gameHandler.onRemoteUndo();
					gameHandler.block();
				}else{
					gameHandler.onRemoteMove(readMessage);
					gameHandler.unBlock();
					//disable until this device moves
					undoButton.setEnabled(false);
				}	
				break;
			case Message.MESSAGE_TOAST:
				// Shows a notice text that the service supplies under Bluetooth.TOAST.
				Toast.makeText(PlayActivity.this, msg.getData().getString(Bluetooth.TOAST), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
