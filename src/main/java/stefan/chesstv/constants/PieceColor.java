/*
 * The two sides; Chessboard keeps separate king and en passant state for each value.
 */
package stefan.chesstv.constants;

public enum PieceColor {
    WHITE, BLACK;
}
