/*
 * Lists the squares a bishop may reach: getAllowedFields walks the four diagonals outward from the
 * source, one loop per direction, and fills the list inherited from Piece.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class Bishop extends Piece {

    public Bishop(PieceColor color, PieceName name,
                  Chessboard chessboard) {
        super(color, name, chessboard);
    }

    @Override
    public List<Field> getAllowedFields(Field source){
        // The inherited list is cleared on each call and the same object returned, so a later call
        // for this piece overwrites what an earlier caller got.
        allowedFields.clear();
        int row = source.getRow();
        int column = source.getColumn();
        int i, j;
        // Each walk adds empty squares and stops at the first occupied one, adding it only if it
        // holds an enemy; e.g. from (4,4) up-left with a piece on (2,2), it adds (3,3) and adds
        // (2,2) only when that piece is an enemy. The loop ends as well when isIn reports the
        // square off the board.
        for(i = row-1, j = column-1; chessboard.isIn(i, j); i--, j--)
            if(!chessboard.isBusy(i, j))
                allowedFields.add(chessboard.getField(i, j));
            else{
                if(chessboard.isEnemy(row, column, i, j))
                    allowedFields.add(chessboard.getField(i, j));
                break;
            }
        for(i = row-1, j = column+1; chessboard.isIn(i, j); i--, j++)
            if(!chessboard.isBusy(i, j))
                allowedFields.add(chessboard.getField(i, j));
            else{
                if(chessboard.isEnemy(row, column, i, j))
                    allowedFields.add(chessboard.getField(i, j));
                break;
            }
        for(i = row+1, j = column-1; chessboard.isIn(i, j); i++, j--)
            if(!chessboard.isBusy(i, j))
                allowedFields.add(chessboard.getField(i, j));
            else{
                if(chessboard.isEnemy(row, column, i, j))
                    allowedFields.add(chessboard.getField(i, j));
                break;
            }
        for(i = row+1, j = column+1; chessboard.isIn(i, j); i++, j++)
            if(!chessboard.isBusy(i, j))
                allowedFields.add(chessboard.getField(i, j));
            else{
                if(chessboard.isEnemy(row, column, i, j))
                    allowedFields.add(chessboard.getField(i, j));
                break;
            }
        return allowedFields;
    }
}
