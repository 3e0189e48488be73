package stefan.chesstv.constants;

/**
 * Used to differentiate pieces.
 */

public enum PieceName {
    /**
     * Passed to each piece constructor together with its class.
     */
    ROOK, BISHOP, KNIGHT, KING, QUEEN, PAWN;
}
