/*
 * Castling moves as {fromRow, fromColumn, toRow, toColumn} for each color, read in that order by
 * Chessboard.doCastling. For example, SHORT moves White's piece from (7,7) to (7,5), and NONE
 * holds empty arrays.
 */
package stefan.chesstv.game;

import stefan.chesstv.constants.PieceColor;

/**
 *
 * An enum that holds data needed for castling.
 */
public enum Castling {
    NONE(new int[0], new int[0]),
    SHORT(new int[]{7, 7, 7, 5}, new int[]{0, 7, 0, 5}),
    LONG(new int [] {7, 0, 7, 3}, new int[] {0,0,0,3});

    private int[] whiteMove;
    private int[] blackMove;

    Castling(int[] whiteM, int[] blackM) {
        this.blackMove = blackM;
        this.whiteMove = whiteM;
    }

    public int[] getMove(PieceColor color) {
        return (color == PieceColor.WHITE)? whiteMove: blackMove;
    }
}
