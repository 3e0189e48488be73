/*
 * Runs one game on a Chessboard by turning square taps into a two-step select-then-move, keeping
 * whose turn it is and a stack of Move objects for undo. A first tap on a piece of the side to
 * move selects and marks it; the next tap tries the move, takes it back if it leaves that side in
 * check, and otherwise passes the turn. Captured piece images go to one of two Containers by
 * capturing side and leave them again on undo. Accepted moves and undos go to the peer over
 * Bluetooth, or trigger a rotate message to the UI Handler; the onRemote methods apply the peer's
 * messages without echoing them.
 */
package stefan.chesstv.game;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.List;
import java.util.Stack;

import stefan.chesstv.bluetooth.BluetoothService;
import stefan.chesstv.constants.Bluetooth;
import stefan.chesstv.constants.Message;
import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.pieces.Piece;

public class GameHandler {

    private Chessboard chessboard;
    /**
     * Fields returned for the selected piece, kept so detachPiece can unmark exactly the fields
     * touchPiece marked.
     */
    private List<Field> allowed;
    private PieceColor onMove;
    private Stack<Move> moves;
    private Container firstContainer;
    private Container secondContainer;
    /**
     * True between the selecting tap and the move tap; sRow and sColumn then hold the selected
     * square and are set to -1 again by detachPiece.
     */
    private boolean touched;
    private int sRow;
    private int sColumn;
    private boolean viaBluetooth;
    private boolean rotate;
    private boolean coordinates;
    private Handler handler;

    public GameHandler(Chessboard chessboard, Container firstCont, Container secondCont, boolean viaBluetooth, boolean rotate,
                       boolean coords, Handler handler)
    {
        this.viaBluetooth = viaBluetooth;
        this.rotate = rotate;
        this.coordinates = coords;
        this.chessboard = chessboard;
        this.firstContainer = firstCont;
        this.secondContainer = secondCont;
        this.onMove = PieceColor.WHITE;
        this.moves = new Stack<>();
        this.handler = handler;
    }

    /**
     * With a piece selected, every second tap ends the selection through detachPiece, whether or
     * not the move is played; tapping another own piece therefore only deselects, and a further
     * tap is needed to select it.
     */
    public void move(int dRow, int dColumn){
        if(touched)
        {
            if (chessboard.canMove(sRow, sColumn, dRow, dColumn))
            {
                movePiece(dRow, dColumn);
                // The turn has not been passed yet, so this tests the side that just moved; a move
                // that leaves its own king in check is taken back at once and that side stays on
                // move.
                if (chessboard.isCheck(onMove))
                {
                    onCheckUndo();
                }
                else
                {
                    nextToPlay();
                    if(viaBluetooth){
                        sendMoveMessage(dRow, dColumn);
                    }else if(rotate){
                        sendRotateMessage();
                    }
                }
            }
            detachPiece();
        }
        else
        {
            // This local shadows the field touched; empty squares and pieces of the side not on
            // move are ignored.
            Piece touched = chessboard.getPiece(dRow, dColumn);
            if (touched != null && onMove == touched.getColor())
            {
                touchPiece(dRow, dColumn);
            }
        }
    }

    /**
     * Pops the move movePiece just pushed and removes its captured image from the container; the
     * turn is left alone because nextToPlay was not called for this move.
     */
    private void onCheckUndo(){
        Move move = moves.pop();
        move.undo();
        freePiece(move);
    }

    /**
     * Clears any selection first so no marks remain, then restores the last move of either side
     * and flips the turn back to it; an empty stack does nothing.
     */
    public void undo(){
        if(!moves.empty()){
            detachPiece();
            Move move = moves.pop();
            move.undo();
            freePiece(move);
            nextToPlay();
            if(viaBluetooth){
                sendUndoMessage();
            }else if(rotate){
                sendRotateMessage();
            }
        }
    }

    /**
     * save must run before doMove, since it reads the pieces and images of both fields in their
     * pre-move state; the move is pushed before it is played so onCheckUndo can pop it.
     */
    private void movePiece(int dRow, int dColumn){
        Move move = new Move(chessboard);
        move.save(chessboard.getField(sRow, sColumn), chessboard.getField(dRow, dColumn), onMove);
        moves.add(move);
        move.doMove();
        capture(move.getTakenPieceImage());
    }

    /**
     * The container is chosen by the colour stored in the Move, not by the current turn, so it is
     * the same one capture used when the move was made: white's captures in the first, black's in
     * the second.
     */
    private void freePiece(Move move){
        if(move.getTakenPieceImage() != null)
        {
            if (move.getOnMove() == PieceColor.WHITE)
                firstContainer.removePiece();
            else
                secondContainer.removePiece();
        }
    }

    private void capture(Drawable image){
        if(image != null)
        {
            if(onMove == PieceColor.WHITE)
                firstContainer.addPiece(image);
            else
                secondContainer.addPiece(image);
        }
    }

    /**
     * Marks on allowed fields are drawn only when coordinates is set, so they are cleared only
     * then.
     */
    private void detachPiece(){
        if(coordinates)
            for(Field f: allowed)
                chessboard.unMark(f.getRow(), f.getColumn());
        chessboard.unMarkTouchedPiece(sRow, sColumn);
        this.touched = false;
        this.sColumn = -1;
        this.sRow = -1;
    }

    private void touchPiece(int row, int column){
        this.sRow = row;
        this.sColumn = column;
        this.touched = true;
        chessboard.markTouchedPiece(sRow, sColumn);
        allowed = chessboard.getAllowedFields(row, column);
        if(coordinates)
            for(Field f: allowed)
                chessboard.mark(f.getRow(), f.getColumn());
    }

    private void nextToPlay(){
        if(onMove == PieceColor.BLACK)
            onMove = PieceColor.WHITE;
        else
            onMove = PieceColor.BLACK;
    }

    private void sendRotateMessage(){
        handler.sendMessage(handler.obtainMessage(Message.MESSAGE_ROTATE));
    }

    private void sendUndoMessage(){
        BluetoothService.get().write(Bluetooth.UNDO_MSG.getBytes());
    }

    /**
     * Sends the four numbers separated by spaces, e.g. "6 4 4 4"; it reads sRow and sColumn, which
     * is why move calls it before detachPiece resets them.
     */
    private void sendMoveMessage(int row, int column){
        String message = Integer.toString(sRow) + " " + Integer.toString(sColumn) + " " + Integer.toString(row) + " " + Integer.toString(column);
        BluetoothService.get().write(message.getBytes());
    }

    /**
     * Parses the format built by sendMoveMessage and returns silently on fewer than four parts, a
     * non-number, a square off the board, or no piece of the side to move on the source. It then
     * replays the same select, check and move steps as move, so marks are drawn and cleared, but
     * nothing is sent back.
     */
    public void onRemoteMove(String message){
        String[] info = message.trim().split(" ");
        if(info.length < 4)
            return;
        int sRow, sColumn, dRow, dColumn;
        try {
            sRow = Integer.parseInt(info[0]);
            sColumn = Integer.parseInt(info[1]);
            dRow = Integer.parseInt(info[2]);
            dColumn = Integer.parseInt(info[3]);
        } catch (NumberFormatException e) {
            return;
        }
        if(!chessboard.isIn(sRow, sColumn) || !chessboard.isIn(dRow, dColumn))
            return;
        Piece piece = chessboard.getPiece(sRow, sColumn);
        if(piece == null || piece.getColor() != onMove)
            return;
        if(touched)
            detachPiece();
        touchPiece(sRow, sColumn);
        if(!chessboard.canMove(sRow, sColumn, dRow, dColumn))
        {
            detachPiece();
            return;
        }
        movePiece(dRow, dColumn);
        if(chessboard.isCheck(onMove))
        {
            onCheckUndo();
            detachPiece();
            return;
        }
        detachPiece();
        nextToPlay();
    }

    /**
     * Same steps as undo without sending anything, so an undo received from the peer is not
     * echoed.
     */
    public void onRemoteUndo(){
        if(!moves.empty()){
            detachPiece();
            Move move = moves.pop();
            move.undo();
            freePiece(move);
            nextToPlay();
        }
    }

    /**
     * Re-enables every square view so taps reach the board again; block below disables them all.
     */
    public void unBlock(){
        for(int i = 0; i< chessboard.getDimension(); i++)
            for(int j = 0; j< chessboard.getDimension(); j++)
                chessboard.getFieldView(i, j).setEnabled(true);
    }

    public void block(){
        for(int i = 0; i< chessboard.getDimension(); i++)
            for(int j = 0; j< chessboard.getDimension(); j++)
                chessboard.getFieldView(i, j).setEnabled(false);
    }

    public boolean isOnMove(PieceColor color){
        return onMove.equals(color);
    }
}
