/*
 * Computes a rook's reachable fields along four straight rays from the source and keeps a move
 * counter that tells whether the rook has moved. Each ray adds empty fields up to the first
 * occupied one, which is included only if it holds an enemy, and then stops.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class Rook extends Piece {
	
	/**
	 * A net count rather than a flag, so undo restores the state: setMotioned(true) twice and then
	 * setMotioned(false) once leaves 1, and isMotioned stays true.
	 */
	private int motioned = 0;
	
	public Rook(PieceColor color, PieceName name, Chessboard chessboard) {
		super(color, name, chessboard);
		
	}

	@Override
	public List<Field> getAllowedFields(Field source) {
		
		// Cleared first because the same list is shared with canMove and reused across calls.
		allowedFields.clear();
		
		int row = source.getRow();
		int column = source.getColumn();
		
		// 1st Direction : BOTTOM
		int x = row + 1;
		
		while(x < chessboard.getDimension()) {
			if(!chessboard.isBusy(x, column)) {
				allowedFields.add(chessboard.getField(x, column));
				x++;			
			} else {
				if(chessboard.isEnemy(row, column, x, column)) {
					allowedFields.add(chessboard.getField(x, column));
					break;
				}
				break;
			}
		}

		// 2nd Direction : TOP
		x = row - 1;
		
		while(x > -1) {
			if(!chessboard.isBusy(x, column)) {
				allowedFields.add(chessboard.getField(x, column));
				x--;			
			} else {
				if(chessboard.isEnemy(row, column, x, column)) {
					allowedFields.add(chessboard.getField(x, column));
					break;
				}
				break;
			}
		}

		// 3rd Direction : LEFT
		x = column - 1;
		
		while(x > -1) {
			if(!chessboard.isBusy(row, x)) {
				allowedFields.add(chessboard.getField(row, x));
				x--;			
			} else {
				if(chessboard.isEnemy(row, column, row, x)) {
					allowedFields.add(chessboard.getField(row, x));
					break;
				}				
				break;
			}
		}
		
		// 4th Direction : RIGHT
		x = column + 1;
		
		while(x < chessboard.getDimension()) {
			if(!chessboard.isBusy(row, x)) {
				allowedFields.add(chessboard.getField(row, x));
				x++;			
			} else {
				if(chessboard.isEnemy(row, column, row, x)) {
					allowedFields.add(chessboard.getField(row, x));
					break;
				}				
				break;
			}
		}
		
		return allowedFields;
	}
	
	public void setMotioned(boolean motioned) {
		if(motioned) this.motioned++; else this.motioned--;
	}
	
	public boolean isMotioned() {
		// Zero means every recorded move was taken back, for example one move followed by one
		// undo.
		return motioned != 0;
	}
}
