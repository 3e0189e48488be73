/*
 * Computes the queen's reachable fields by walking eight rays out from the source. The four
 * diagonals are bounded by the board's isIn test and the four straight lines by 0 and
 * getDimension. Each ray adds empty fields until it meets an occupied one, which is added only
 * when isEnemy reports an opposing piece, and then the ray stops. The result goes into the list
 * inherited from Piece, which is cleared first so fields from an earlier source do not linger.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class Queen extends Piece {
	
	public Queen(PieceColor color, PieceName name, Chessboard chessboard) {
		super(color, name, chessboard);
	}

	@Override
	public List<Field> getAllowedFields(Field source) {
		
		allowedFields.clear();
		
		int row = source.getRow();
		int column = source.getColumn();
		
		// 1st Direction : TOP-LEFT
		int x = row - 1;
		int y = column - 1;
		
		// Example from (3,3): this ray adds (2,2), (1,1) and (0,0) if they are empty, and then
		// (-1,-1) fails isIn and the loop ends. A friendly piece at (1,1) would stop it right
		// after (2,2).
		while(chessboard.isIn(x, y)) {
			if(!chessboard.isBusy(x, y)) {
				allowedFields.add(chessboard.getField(x, y));

				x--;
				y--;
			} else {
				// Both branches break: an enemy field is included as a capture, a friendly one is
				// not, and nothing beyond either is reached.
				if(chessboard.isEnemy(row, column, x, y)) {
					allowedFields.add(chessboard.getField(x, y));
					break;
				}
				break;
			}
		}
		
		// 2nd Direction : TOP-RIGHT
		x = row - 1;
		y = column + 1;
		
		while(chessboard.isIn(x, y)) {
			if(!chessboard.isBusy(x, y)) {
				allowedFields.add(chessboard.getField(x, y));

				x--;
				y++;
			} else {
				if(chessboard.isEnemy(row, column, x, y)) {
					allowedFields.add(chessboard.getField(x, y));
					break;
				}
				break;
			}
		}
		
		// 3rd Direction : BOTTOM-LEFT
		x = row + 1;
		y = column - 1;
		
		while(chessboard.isIn(x, y)) {
			if(!chessboard.isBusy(x, y)) {
				allowedFields.add(chessboard.getField(x, y));

				x++;
				y--;
			} else {
				if(chessboard.isEnemy(row, column, x, y)) {
					allowedFields.add(chessboard.getField(x, y));
					break;
				}
				break;
			}
		}
		
		// 4th Direction : BOTTOM-RIGHT
		x = row + 1;
		y = column + 1;
		
		while(chessboard.isIn(x, y)) {
			if(!chessboard.isBusy(x, y)) {
				allowedFields.add(chessboard.getField(x, y));

				x++;
				y++;
			} else {
				if(chessboard.isEnemy(row, column, x, y)) {
					allowedFields.add(chessboard.getField(x, y));
					break;
				}
				break;
			}
		}
		
		// 5th Direction : BOTTOM
		x = row + 1;
		
		// Straight rays bound only the coordinate that changes, since the other one keeps the
		// source's own row or column.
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

		// 6th Direction : TOP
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

		// 7th Direction : LEFT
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

		// 8th Direction : RIGHT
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

}
