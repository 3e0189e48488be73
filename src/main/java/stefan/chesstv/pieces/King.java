/*
 * Lists a king's moves and tracks whether it has moved. getAllowedFields takes each of the eight
 * neighbours that is empty or enemy, skips any that would touch the enemy king's position kept by
 * the Chessboard, and then castlingFields adds castling targets. The motioned counter is raised by
 * Move.save and lowered by Move.undo, so isMotioned stays true while any move of this king is not
 * undone, and castling is offered only while it is false.
 */
package stefan.chesstv.pieces;

import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public class King extends Piece {

    /**
     * A counter rather than a flag so moves and undos pair up: two moves then one undo leaves 1,
     * and the king still counts as moved.
     */
    private int motioned;

    public King(PieceColor color, PieceName name,
                Chessboard chessboard) {
        super(color, name, chessboard);
        motioned = 0;
    }

    @Override
    public List<Field> getAllowedFields(Field source){
        allowedFields.clear();
        int row = source.getRow();
        int column = source.getColumn();
        PieceColor enemyColor;
        // The enemy colour is needed only to look up where the enemy king stands.
        if(this.color == PieceColor.WHITE)
            enemyColor = PieceColor.BLACK;
        else
            enemyColor = PieceColor.WHITE;
        Field enemyPos;
        enemyPos = chessboard.getKingsPosition(enemyColor);
        // Only the squares that touch the target but not the king's own square are checked, since
        // the enemy king cannot already stand next to this king. For example, from (4,4) the
        // target (5,5) checks (4,6), (5,6), (6,6), (6,5) and (6,4).
        if(!chessboard.isBusy(row+1, column+1) || chessboard.isEnemy(row, column, row+1, column+1))
            if((enemyPos != chessboard.getField(row, column+2)) &&
                    (enemyPos != chessboard.getField(row+1, column+2)) &&
                    (enemyPos != chessboard.getField(row+2, column+2)) &&
                    (enemyPos != chessboard.getField(row+2, column+1)) &&
                    (enemyPos != chessboard.getField(row+2, column)))
                allowedFields.add(chessboard.getField(row+1, column+1));
        // A straight neighbour needs three checks, the squares two steps beyond it; e.g. target
        // (5,4) from (4,4) checks (6,5), (6,4) and (6,3).
        if(!chessboard.isBusy(row+1, column) || chessboard.isEnemy(row, column, row+1, column))
            if((enemyPos != chessboard.getField(row+2, column+1)) &&
                    (enemyPos != chessboard.getField(row+2, column)) &&
                    (enemyPos != chessboard.getField(row+2, column-1)))
                allowedFields.add(chessboard.getField(row+1, column));
        if(!chessboard.isBusy(row+1, column-1) || chessboard.isEnemy(row, column, row+1, column-1))
            if((enemyPos != chessboard.getField(row, column-2)) &&
                    (enemyPos != chessboard.getField(row+1, column-2)) &&
                    (enemyPos != chessboard.getField(row+2, column-2)) &&
                    (enemyPos != chessboard.getField(row+2, column-1)) &&
                    (enemyPos != chessboard.getField(row+2, column)))
                allowedFields.add(chessboard.getField(row+1, column-1));
        if(!chessboard.isBusy(row, column-1) || chessboard.isEnemy(row, column, row, column-1))
            if((enemyPos != chessboard.getField(row+1, column-2)) &&
                    (enemyPos != chessboard.getField(row, column-2)) &&
                    (enemyPos != chessboard.getField(row-1, column-2)))
                allowedFields.add(chessboard.getField(row, column-1));
        if(!chessboard.isBusy(row-1, column-1) || chessboard.isEnemy(row, column, row-1, column-1))
            if((enemyPos != chessboard.getField(row, column-2)) &&
                    (enemyPos != chessboard.getField(row-1, column-2)) &&
                    (enemyPos != chessboard.getField(row-2, column-2)) &&
                    (enemyPos != chessboard.getField(row-2, column-1)) &&
                    (enemyPos != chessboard.getField(row-2, column)))
                allowedFields.add(chessboard.getField(row-1, column-1));
        if(!chessboard.isBusy(row-1, column) || chessboard.isEnemy(row, column, row-1, column))
            if((enemyPos != chessboard.getField(row-2, column-1)) &&
                    (enemyPos != chessboard.getField(row-2, column)) &&
                    (enemyPos != chessboard.getField(row-2, column+1)))
                allowedFields.add(chessboard.getField(row-1, column));
        if(!chessboard.isBusy(row-1, column+1) || chessboard.isEnemy(row, column, row-1, column+1))
            if((enemyPos != chessboard.getField(row, column+2)) &&
                    (enemyPos != chessboard.getField(row-1, column+2)) &&
                    (enemyPos != chessboard.getField(row-2, column+2)) &&
                    (enemyPos != chessboard.getField(row-2, column+1)) &&
                    (enemyPos != chessboard.getField(row-2, column)))
                allowedFields.add(chessboard.getField(row-1, column+1));
        if(!chessboard.isBusy(row, column+1) || chessboard.isEnemy(row, column, row, column+1))
            if((enemyPos != chessboard.getField(row-1, column+2)) &&
                    (enemyPos != chessboard.getField(row, column+2)) &&
                    (enemyPos != chessboard.getField(row+1, column+2)))
                allowedFields.add(chessboard.getField(row, column+1));
        // Castling targets are appended to the same list after the neighbours.
        castlingFields(source);
        return allowedFields;
    }

    public void setMotioned(boolean motioned){
        if(motioned)
            this.motioned++;
        else
            this.motioned--;
    }

    public boolean isMotioned(){
        return motioned != 0;
    }

    /**
     * Returns 1 when the king moves two columns towards column 0, -1 when it moves two towards
     * column 7, and 0 for any other move; e.g. column 4 to 2 gives 1.
     */
    public int castlingType(Field source, Field dest){
        return (source.getColumn()-dest.getColumn() == 2 ? 1 : (source.getColumn()-dest.getColumn() == -2 ? -1 : 0));
    }

    private void castlingFields(Field source){
        // Castling is offered only from column 4 with the king unmoved; the rooks are looked up on
        // row 7 for white and row 0 for black, each in its corner column.
        if(source.getColumn() == 4 && !isMotioned())
        {
            if (this.color == PieceColor.WHITE) {
                Piece piece = chessboard.getField(7, 0).getPiece();
                if (piece != null && piece.getClass() == Rook.class) {
                    Rook rook = (Rook) piece;
                    if(!rook.isMotioned()) {
                        // The rook's getAllowedFields runs first from its corner so that canMove
                        // is judged on a fresh list; if the rook can reach column 3, the king's
                        // target two columns left of column 4, column 2, is added.
                        rook.getAllowedFields(chessboard.getField(7, 0));
                        if (rook.canMove(chessboard.getField(7, 3)))
                            allowedFields.add(chessboard.getField(7, 2));
                    }
                }
                piece = chessboard.getField(7, 7).getPiece();
                if (piece != null && piece.getClass() == Rook.class) {
                    Rook rook = (Rook) piece;
                    if(!rook.isMotioned()) {
                        // Same steps on the other side: if the rook from column 7 can reach column
                        // 5, the king's target column 6 is added.
                        rook.getAllowedFields(chessboard.getField(7, 7));
                        if (rook.canMove(chessboard.getField(7, 5)))
                            allowedFields.add(chessboard.getField(7, 6));
                    }
                }
            }else{
                Piece piece = chessboard.getField(0, 0).getPiece();
                if (piece != null && piece.getClass() == Rook.class) {
                    Rook rook = (Rook) piece;
                    if(!rook.isMotioned()) {
                        rook.getAllowedFields(chessboard.getField(0, 0));
                        if (rook.canMove(chessboard.getField(0, 3)))
                            allowedFields.add(chessboard.getField(0, 2));
                    }
                }
                piece = chessboard.getField(0, 7).getPiece();
                if (piece != null && piece.getClass() == Rook.class) {
                    Rook rook = (Rook) piece;
                    if(!rook.isMotioned()) {
                        rook.getAllowedFields(chessboard.getField(0, 7));
                        if (rook.canMove(chessboard.getField(0, 5)))
                            allowedFields.add(chessboard.getField(0, 6));
                    }
                }
            }
        }
    }
}
