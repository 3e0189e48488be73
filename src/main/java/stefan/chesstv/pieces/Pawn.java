/*
 * Lists the fields a pawn may reach from a given source field and offers two static move tests.
 * White pawns advance toward row 0 and black ones toward row 7. Forward steps need empty fields,
 * while diagonal steps need an enemy or an en passant chance reported by the board. Results go
 * into the list inherited from Piece, which canMove then reads.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class Pawn extends Piece {	
	
	public Pawn(PieceColor color, PieceName name, Chessboard chessboard) {
		super(color, name, chessboard);
	}

	@Override
	public List<Field> getAllowedFields(Field source) {
		
		allowedFields.clear();
		
		int row = source.getRow();
		int column = source.getColumn();
		
		if(color == PieceColor.WHITE) {
			
			if(!chessboard.isBusy(row - 1, column)) {
				allowedFields.add(chessboard.getField(row - 1, column));
			
				// A double step is offered only from the start row (6 for white, 1 for black). It
				// is nested inside the free single-step branch, so a blocked next field also
				// blocks the jump.
				if(row == 6 && !chessboard.isBusy(4, column)) {
					allowedFields.add(chessboard.getField(4, column));
				}
			}
			
			// En passant is tried only from row 3 for white and row 4 for black, which is where an
			// enemy pawn lands beside this one after a double step (black 1 to 3, white 6 to 4).
			if(chessboard.isEnemy(row, column, row - 1, column - 1) || (row == 3 && chessboard.isEnPassant(column - 1, color))) {
				allowedFields.add(chessboard.getField(row - 1, column - 1));
			}
			
			if(chessboard.isEnemy(row, column, row - 1, column + 1) || (row == 3 && chessboard.isEnPassant(column + 1, color))) {
				allowedFields.add(chessboard.getField(row - 1, column + 1));
			}
		} else {
			if(!chessboard.isBusy(row + 1, column)) {
				allowedFields.add(chessboard.getField(row + 1, column));
				
				if(row == 1 && !chessboard.isBusy(3, column)) {
					allowedFields.add(chessboard.getField(3, column));
				}
			}
			
			if(chessboard.isEnemy(row, column, row + 1, column - 1) || (row == 4 && chessboard.isEnPassant(column - 1, color))) {
				allowedFields.add(chessboard.getField(row + 1, column - 1));
			}
			
			if(chessboard.isEnemy(row, column, row + 1, column + 1) || (row == 4 && chessboard.isEnPassant(column + 1, color))) {
				allowedFields.add(chessboard.getField(row + 1, column + 1));
			}
		}
		
		return allowedFields;
	}
	
	/**
	 * True for any move that spans two rows, such as row 6 to 4. It does not look at the piece, so
	 * it means a pawn double step only when the caller already knows the mover is a pawn.
	 */
	public static boolean isEnPassant(Field source, Field dest) {
		return Math.abs(source.getRow() - dest.getRow()) == 2;
	}
	
	/**
	 * Row 0 or 7 is the far edge for one colour or the other, so no colour check is needed.
	 */
	public static boolean isPromotion(Field dest) {
		return dest.getRow() == 0 || dest.getRow() == 7;
	}

}
