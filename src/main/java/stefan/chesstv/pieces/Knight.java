/*
 * Lists the squares a knight may reach: getAllowedFields tries the eight L-shaped jumps, two
 * squares one way and one the other, from the source and keeps each target that is empty or holds
 * an enemy.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class Knight extends Piece {

    public Knight(PieceColor color, PieceName name,
                  Chessboard chessboard) {
        super(color, name, chessboard);
    }

    @Override
    public List<Field> getAllowedFields(Field source){
        // The inherited list is cleared first so results from an earlier call do not remain, and
        // the same list object is returned.
        allowedFields.clear();
        int row = source.getRow();
        int column = source.getColumn();
        // Targets are tried in a fixed order, the two-row jumps first and then the two-column
        // jumps; from (4,4) this gives (6,5), (2,5), (6,3), (2,3), (5,6), (5,2), (3,6) and (3,2).
        if(!chessboard.isBusy(row+2, column+1) || chessboard.isEnemy(row, column, row+2, column+1))
            allowedFields.add(chessboard.getField(row+2, column+1));
        if(!chessboard.isBusy(row-2, column+1) || chessboard.isEnemy(row, column, row-2, column+1))
            allowedFields.add(chessboard.getField(row-2, column+1));
        if(!chessboard.isBusy(row+2, column-1) || chessboard.isEnemy(row, column, row+2, column-1))
            allowedFields.add(chessboard.getField(row+2, column-1));
        if(!chessboard.isBusy(row-2, column-1) || chessboard.isEnemy(row, column, row-2, column-1))
            allowedFields.add(chessboard.getField(row-2, column-1));
        if(!chessboard.isBusy(row+1, column+2) || chessboard.isEnemy(row, column, row+1, column+2))
            allowedFields.add(chessboard.getField(row+1, column+2));
        if(!chessboard.isBusy(row+1, column-2) || chessboard.isEnemy(row, column, row+1, column-2))
            allowedFields.add(chessboard.getField(row+1, column-2));
        if(!chessboard.isBusy(row-1, column+2) || chessboard.isEnemy(row, column, row-1, column+2))
            allowedFields.add(chessboard.getField(row-1, column+2));
        if(!chessboard.isBusy(row-1, column-2) || chessboard.isEnemy(row, column, row-1, column-2))
            allowedFields.add(chessboard.getField(row-1, column-2));
        return allowedFields;
    }
}
