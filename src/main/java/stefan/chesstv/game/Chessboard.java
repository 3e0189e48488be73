/*
 * Keeps an 8x8 grid of Field objects built around the board's ImageViews and places the starting
 * pieces, with Black on rows 0 and 1 and White on rows 6 and 7. Every piece is constructed with
 * this board, and isIn, isBusy, isEnemy and getField answer position questions by row and column.
 * Moves copy piece and image between fields. Separate per-color fields record each king's square
 * for isCheck and each side's en passant square. Highlighting uses foregrounds on API 23 and later
 * and saved backgrounds before that.
 */
package stefan.chesstv.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.util.List;

import stefan.chesstv.R;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.pieces.Bishop;
import stefan.chesstv.pieces.King;
import stefan.chesstv.pieces.Knight;
import stefan.chesstv.pieces.Pawn;
import stefan.chesstv.pieces.Piece;
import stefan.chesstv.pieces.Queen;
import stefan.chesstv.pieces.Rook;
import stefan.chesstv.util.Settings;

/**
 * Holds the Field objects that represent the squares of the chess board shown on the screen,
 * together with the kings' positions and en passant state, and offers the helper methods
 * that pieces use in their move logic.
 */
public class Chessboard {
    /**
     * Board side length; isIn, the setup loops and every scan in isCheck are bounded by it.
     */
    public static final int DIMENSION = 8;

    /**
     * Board squares, indexed by row and column.
     */
    private Field[][] chessboard = new Field[DIMENSION][DIMENSION];
    /**
     * Squares currently holding each king; isCheck reads only these, so a king move that skips
     * setKingsPosition leaves the check test looking at the old square.
     */
    private Field wKingsPos;
    private Field bKingsPos;

    /**
     * Used in En Passant.
     */
    private Field bEnPassant;
    /**
     * setEnPassant stores a white pawn's field in wEnPassant and a black pawn's in bEnPassant;
     * isEnPassant, isCapturedEnPassant and getEnPassant for one color read the opposite color's
     * field.
     */
    private Field wEnPassant;

    /**
     * Used to load drawables; doPromotion also casts it to Activity, so a context of another kind
     * would throw ClassCastException there.
     */
    private Context context;

    public Chessboard(ImageView[][] fields, Context context) {
        this.context = context;

        // Neither side starts with an en passant square.
        bEnPassant = wEnPassant = null;

        // initialize has to run first, because the piece setters call setPiece on the Field
        // objects it creates.
        initialize(fields);
        setWhitePieces();
        setBlackPieces();
    }

    /**
     * Row 0 holds the black back rank and row 1 its pawns, so Black occupies the top of the
     * matrix.
     */
    private void setBlackPieces() {
        chessboard[0][0].setPiece(new Rook(PieceColor.BLACK, PieceName.ROOK, this));
        chessboard[0][1].setPiece(new Knight(PieceColor.BLACK, PieceName.KNIGHT, this));
        chessboard[0][2].setPiece(new Bishop(PieceColor.BLACK, PieceName.BISHOP, this));
        chessboard[0][3].setPiece(new Queen(PieceColor.BLACK, PieceName.QUEEN, this));
        chessboard[0][4].setPiece(new King(PieceColor.BLACK, PieceName.KING, this));
        chessboard[0][5].setPiece(new Bishop(PieceColor.BLACK, PieceName.BISHOP, this));
        chessboard[0][6].setPiece(new Knight(PieceColor.BLACK, PieceName.KNIGHT, this));
        chessboard[0][7].setPiece(new Rook(PieceColor.BLACK, PieceName.ROOK, this));

        for (int i = 0; i < DIMENSION; i++) {
            chessboard[1][i].setPiece(new Pawn(PieceColor.BLACK, PieceName.PAWN, this));
        }

        // Records the black king's starting square (0,4) for isCheck.
        bKingsPos = chessboard[0][4];
    }

    /**
     * White occupies rows 7 and 6, the bottom of the matrix, with its king starting on (7,4).
     */
    private void setWhitePieces() {
        chessboard[7][0].setPiece(new Rook(PieceColor.WHITE, PieceName.ROOK, this));
        chessboard[7][1].setPiece(new Knight(PieceColor.WHITE, PieceName.KNIGHT, this));
        chessboard[7][2].setPiece(new Bishop(PieceColor.WHITE, PieceName.BISHOP, this));
        chessboard[7][3].setPiece(new Queen(PieceColor.WHITE, PieceName.QUEEN, this));
        chessboard[7][4].setPiece(new King(PieceColor.WHITE, PieceName.KING, this));
        chessboard[7][5].setPiece(new Bishop(PieceColor.WHITE, PieceName.BISHOP, this));
        chessboard[7][6].setPiece(new Knight(PieceColor.WHITE, PieceName.KNIGHT, this));
        chessboard[7][7].setPiece(new Rook(PieceColor.WHITE, PieceName.ROOK, this));

        for (int i = 0; i < DIMENSION; i++) {
            chessboard[6][i].setPiece(new Pawn(PieceColor.WHITE, PieceName.PAWN, this));
        }

        wKingsPos = chessboard[7][4];
    }

    /**
     * Method creates new Field objects using ImageView parameters and stores them in the matrix.
     */
    private void initialize(ImageView[][] fields) {
        // fields must be at least 8x8; each Field keeps its own row and column, which isCheck and
        // the en passant tests read back.
        for (int i = 0; i < DIMENSION; i++) {
            for (int j = 0; j < DIMENSION; j++) {
                chessboard[i][j] = new Field(fields[i][j], i, j);
            }
        }
    }

    /**
     * This method tests if certain coordinates are actually in the field of chessboard.
     */
    public boolean isIn(int row, int column) {
        // Example: (7,0) is inside, while (8,0) and (-1,3) are not. isBusy, isEnemy and getField
        // call this first, so neighbor offsets can be passed without their own bounds checks.
        return row > -1 && row < DIMENSION && column > -1 && column < DIMENSION;
    }

    public int getDimension() {
        return DIMENSION;
    }

    /**
     * Copies piece and image to the destination and overwrites anything there, but leaves the
     * source as it was; callers clear it with releaseField, as doCastling does.
     */
    public void movePiece(int sRow, int sColumn, int dRow, int dColumn) {
        chessboard[dRow][dColumn].setPiece(getPiece(sRow, sColumn));
        chessboard[dRow][dColumn].setPieceImage(getPieceImage(sRow, sColumn));
    }

    public Piece getPiece(int row, int column) {
        return chessboard[row][column].getPiece();
    }

    public Drawable getPieceImage(int row, int column) {
        return chessboard[row][column].getPieceImage();
    }

    /**
     * Clearing sets both the piece and the image to null.
     */
    public void releaseField(int row, int column) {
        setPiece(row, column, null, null);
    }

    public void setPiece(int row, int column, Piece piece, Drawable image) {
        chessboard[row][column].setPiece(piece);
        chessboard[row][column].setPieceImage(image);
    }

    /**
     * Marks touched piece with appropriate colored frame.
     */
    public void markTouchedPiece(int row, int column) {
        // Coordinates off the board are ignored.
        if (isIn(row, column)) {
            // On API 23 and later the frame is drawn as a foreground over the square. Older
            // versions save the current background as the temp background and replace it, so
            // unMarkTouchedPiece can put it back.
            if (Build.VERSION.SDK_INT >= 23) {
                chessboard[row][column].setForeground(ContextCompat.getDrawable(context, R.drawable.touched));
            } else {
                chessboard[row][column].setTempBackground(chessboard[row][column].getBackground());
                chessboard[row][column].setBackground(ContextCompat.getDrawable(context, R.drawable.touched));
            }
        }
    }

    public void unMarkTouchedPiece(int row, int column) {
        if (isIn(row, column)) {
            if (Build.VERSION.SDK_INT >= 23) {
                chessboard[row][column].clearForeground();
            } else {
                // Restores the background saved by markTouchedPiece or mark, so on older APIs it
                // relies on one of them having run on this square first.
                chessboard[row][column].setBackground(chessboard[row][column].getTempBackground());
            }
        }
    }

    /**
     * Works like markTouchedPiece but draws the marker for a square the selected piece may move
     * to; the foreground and background paths use different drawables.
     */
    public void mark(int row, int column) {
        if (isIn(row, column)) {
            if (Build.VERSION.SDK_INT >= 23) {
                chessboard[row][column].setForeground(ContextCompat.getDrawable(context, R.drawable.able_square));
            } else {
                chessboard[row][column].setTempBackground(chessboard[row][column].getBackground());
                chessboard[row][column].setBackground(ContextCompat.getDrawable(context, R.drawable.able));
            }
        }
    }

    public void unMark(int row, int column) {
        if (isIn(row, column)) {
            if (Build.VERSION.SDK_INT >= 23) {
                chessboard[row][column].clearForeground();
            } else {
                chessboard[row][column].setBackground(chessboard[row][column].getTempBackground());
            }
        }
    }

    /**
     * Asks the source piece's canMove about the destination field. The source square must hold a
     * piece, and getField passes null for a destination off the board.
     */
    public boolean canMove(int sRow, int sColumn, int dRow, int dColumn) {
        return chessboard[sRow][sColumn].getPiece().canMove(getField(dRow, dColumn));
    }

    public boolean isBusy(int row, int column) {
        // Squares off the board count as busy, so the edge is treated like an occupied square; for
        // example, isBusy(8, 0) is true.
        return !isIn(row, column) || chessboard[row][column].getPiece() != null;
    }

    /**
     * True only when the destination is on the board and both squares hold pieces of different
     * colors. An empty square on either side or a destination off the board gives false. The
     * source coordinates are not bounds-checked.
     */
    public boolean isEnemy(int sRow, int sColumn, int dRow, int dColumn) {
        boolean result = false;
        if (isIn(dRow, dColumn)) {
            Piece source = chessboard[sRow][sColumn].getPiece();
            Piece dest = chessboard[dRow][dColumn].getPiece();
            if (dest != null && source != null) {
                if (source.getColor() != dest.getColor()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public ImageView getFieldView(int row, int column) {
        return chessboard[row][column].getView();
    }

    public Field getField(int row, int column) {
        // Returns null instead of throwing for coordinates off the board.
        return (isIn(row, column)) ? chessboard[row][column] : null;
    }

    /**
     * Checks whether the king of the given color is attacked.
     * Scans the king's row, column, diagonals and knight squares for enemy pieces
     * and returns true as soon as one of them can move onto the king's field.
     */
    public boolean isCheck(PieceColor color) {
        int sRow, sColumn;
        // The scan starts from the stored king square of the requested color.
        if (color.equals(PieceColor.WHITE)) {
            sRow = wKingsPos.getRow();
            sColumn = wKingsPos.getColumn();
        } else {
            sRow = bKingsPos.getRow();
            sColumn = bKingsPos.getColumn();
        }

        // Each ray scan does not stop at the first occupied square, so every enemy on the line is
        // asked whether it can reach the king. Adjacent squares lie on these rays, so pawns and a
        // neighboring king are tested here too. getAllowedFields is run on each attacker's own
        // field before canMove is asked about the king's field.
        for (int i = sRow - 1; i > -1; i--) {  //towards lower rows
            if (isEnemy(sRow, sColumn, i, sColumn)) {
                Piece piece = getPiece(i, sColumn);
                piece.getAllowedFields(getField(i, sColumn));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sRow + 1; i < DIMENSION; i++) {  //towards higher rows
            if (isEnemy(sRow, sColumn, i, sColumn)) {
                Piece piece = getPiece(i, sColumn);
                piece.getAllowedFields(getField(i, sColumn));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sColumn - 1; i > -1; i--) {  //towards lower columns
            if (isEnemy(sRow, sColumn, sRow, i)) {
                Piece piece = getPiece(sRow, i);
                piece.getAllowedFields(getField(sRow, i));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sColumn + 1; i < DIMENSION; i++) {  //towards higher columns
            if (isEnemy(sRow, sColumn, sRow, i)) {
                Piece piece = getPiece(sRow, i);
                piece.getAllowedFields(getField(sRow, i));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sRow - 1, j = sColumn - 1; i > -1 && j > -1; i--, j--) {  //diagonal: lower row, lower column
            if (isEnemy(sRow, sColumn, i, j)) {
                Piece piece = getPiece(i, j);
                piece.getAllowedFields(getField(i, j));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sRow - 1, j = sColumn + 1; i > -1 && j < DIMENSION; i--, j++) {  //diagonal: lower row, higher column
            if (isEnemy(sRow, sColumn, i, j)) {
                Piece piece = getPiece(i, j);
                piece.getAllowedFields(getField(i, j));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sRow + 1, j = sColumn - 1; i < DIMENSION && j > -1; i++, j--) { //diagonal: higher row, lower column
            if (isEnemy(sRow, sColumn, i, j)) {
                Piece piece = getPiece(i, j);
                piece.getAllowedFields(getField(i, j));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        for (int i = sRow + 1, j = sColumn + 1; i < DIMENSION && j < DIMENSION; i++, j++) { //diagonal: higher row, higher column
            if (isEnemy(sRow, sColumn, i, j)) {
                Piece piece = getPiece(i, j);
                piece.getAllowedFields(getField(i, j));
                if (piece.canMove(getField(sRow, sColumn))) {
                    return true;
                }
            }
        }

        // Knight squares are the eight offsets (±2,±1) and (±1,±2), and isEnemy returns false for
        // any that fall off the board. For example, a king at (7,4) tests (5,5), (5,3), (6,6) and
        // (6,2) and skips the four squares below row 7.
        if (isEnemy(sRow, sColumn, sRow + 2, sColumn + 1)) {
            Piece piece = getPiece(sRow + 2, sColumn + 1);
            piece.getAllowedFields(getField(sRow + 2, sColumn + 1));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow - 2, sColumn + 1)) {
            Piece piece = getPiece(sRow - 2, sColumn + 1);
            piece.getAllowedFields(getField(sRow - 2, sColumn + 1));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow + 2, sColumn - 1)) {
            Piece piece = getPiece(sRow + 2, sColumn - 1);
            piece.getAllowedFields(getField(sRow + 2, sColumn - 1));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow - 2, sColumn - 1)) {
            Piece piece = getPiece(sRow - 2, sColumn - 1);
            piece.getAllowedFields(getField(sRow - 2, sColumn - 1));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow + 1, sColumn + 2)) {
            Piece piece = getPiece(sRow + 1, sColumn + 2);
            piece.getAllowedFields(getField(sRow + 1, sColumn + 2));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow - 1, sColumn + 2)) {
            Piece piece = getPiece(sRow - 1, sColumn + 2);
            piece.getAllowedFields(getField(sRow - 1, sColumn + 2));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow + 1, sColumn - 2)) {
            Piece piece = getPiece(sRow + 1, sColumn - 2);
            piece.getAllowedFields(getField(sRow + 1, sColumn - 2));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }
        if (isEnemy(sRow, sColumn, sRow - 1, sColumn - 2)) {
            Piece piece = getPiece(sRow - 1, sColumn - 2);
            piece.getAllowedFields(getField(sRow - 1, sColumn - 2));
            if (piece.canMove(getField(sRow, sColumn))) {
                return true;
            }
        }

        // No enemy piece could move onto the king's field.
        return false;
    }

    /**
     * isCheck reads only these fields, so this must be called whenever a king is moved or moved
     * back.
     */
    public void setKingsPosition(Field field, PieceColor color) {
        if (color.equals(PieceColor.WHITE)) {
            wKingsPos = field;
        } else {
            bKingsPos = field;
        }
    }

    public Field getKingsPosition(PieceColor color) {
        return (color.equals(PieceColor.WHITE)) ? wKingsPos : bKingsPos;
    }


    /**
     * @return List filled with options from the source piece
     */
    public List<Field> getAllowedFields(int sRow, int sColumn) {
        // The square must hold a piece; the list comes from that piece's getAllowedFields on its
        // own field.
        return getPiece(sRow, sColumn).getAllowedFields(getField(sRow, sColumn));
    }

    /**
     * move is {sRow, sColumn, dRow, dColumn} as stored in Castling. For example, White's SHORT
     * entry {7,7,7,5} moves the piece on (7,7) to (7,5) and clears (7,7). Only this one piece is
     * moved here.
     */
    public void doCastling(int[] move) {
        int sRow = move[0];
        int sColumn = move[1];
        int dRow = move[2];
        int dColumn = move[3];

        movePiece(sRow, sColumn, dRow, dColumn);
        releaseField(sRow, sColumn);
    }

    /**
     * Reads the same array in reverse. With {7,7,7,5} it moves the piece from (7,5) back to (7,7)
     * and clears (7,5).
     */
    public void undoCastling(int[] move) {
        int dRow = move[0];
        int dColumn = move[1];
        int sRow = move[2];
        int sColumn = move[3];

        movePiece(sRow, sColumn, dRow, dColumn);
        releaseField(sRow, sColumn);
    }

    /**
     * Replaces whatever is on the destination with a new queen of the given color. The image
     * follows the piece style from Settings, and for any other style value it stays null.
     */
    public void doPromotion(int dRow, int dColumn, PieceColor color) {
        if (color == PieceColor.WHITE) {
            Drawable image = null;
            if (Settings.getPieceType((Activity) context) == CSettings.PIECE_B_W.getInt()) {
                image = ContextCompat.getDrawable(context, R.drawable.wqueen);
            } else if (Settings.getPieceType((Activity) context) == CSettings.PIECE_O_Y.getInt()) {
                image = ContextCompat.getDrawable(context, R.drawable.yqueen);
            }
            setPiece(dRow, dColumn, new Queen(PieceColor.WHITE, PieceName.QUEEN, this), image);
        } else {
            Drawable image = null;
            if (Settings.getPieceType((Activity) context) == CSettings.PIECE_B_W.getInt()) {
                image = ContextCompat.getDrawable(context, R.drawable.bqueen);
            } else if (Settings.getPieceType((Activity) context) == CSettings.PIECE_O_Y.getInt()) {
                image = ContextCompat.getDrawable(context, R.drawable.oqueen);
            }
            setPiece(dRow, dColumn, new Queen(PieceColor.BLACK, PieceName.QUEEN, this), image);
        }
    }

    /**
     * Passing null clears the square for that color, as resetEnPassant does.
     */
    public void setEnPassant(Field field, PieceColor color) {
        if (color == PieceColor.WHITE) {
            wEnPassant = field;
        } else {
            bEnPassant = field;
        }
    }

    public void resetEnPassant(PieceColor color) {
        if (color == PieceColor.WHITE) {
            if (wEnPassant != null) {
                wEnPassant = null;
            }
        } else {
            if (bEnPassant != null) {
                bEnPassant = null;
            }
        }
    }

    /**
     * Only the column is compared, and isIn(0, dColumn) just validates that column. A white mover
     * checks the black square and a black mover the white one. For example, with bEnPassant at
     * (3,4), a white call with dColumn 4 returns true.
     */
    public boolean isEnPassant(int dColumn, PieceColor color) {
        if (isIn(0, dColumn)) {
            if (color == PieceColor.WHITE) {
                if (bEnPassant != null) {
                    return bEnPassant.getColumn() == dColumn;
                }
            } else {
                if (wEnPassant != null) {
                    return wEnPassant.getColumn() == dColumn;
                }
            }
        }

        return false;
    }

    /**
     * Tells whether moving a piece of the given color to the destination field captures
     * the opponent's pawn en passant.
     */
    public boolean isCapturedEnPassant(PieceColor color, Field destinationField) {
        // Besides matching the column, the destination must be one row above the opponent's square
        // for White (difference 1) and one row below it for Black (-1). For example, bEnPassant at
        // (3,4) and a white move to (2,4) gives 3 - 2 = 1, so the result is true.
        return (color == PieceColor.WHITE) ? bEnPassant != null && bEnPassant.getColumn() == destinationField.getColumn() && bEnPassant.getRow() - destinationField.getRow() == 1 :
                wEnPassant != null && wEnPassant.getColumn() == destinationField.getColumn() && wEnPassant.getRow() - destinationField.getRow() == -1;
    }

    /**
     * Returns the opponent's square: White gets bEnPassant and Black gets wEnPassant.
     */
    public Field getEnPassant(PieceColor color) {
        return (color == PieceColor.WHITE) ? bEnPassant : wEnPassant;
    }
}
