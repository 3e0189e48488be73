/*
 * Records one move so that it can be played and later taken back. save captures both fields'
 * pieces and images and works out the side effects (king position, castling, promotion, en
 * passant, the moved flags of king and rook) before anything changes; doMove then applies them to
 * the Chessboard, and undo restores fields, board state and flags from the saved values. The calls
 * must come in that order: save, then doMove, and undo only after doMove.
 */
package stefan.chesstv.game;

import android.graphics.drawable.Drawable;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.pieces.King;
import stefan.chesstv.pieces.Pawn;
import stefan.chesstv.pieces.Piece;
import stefan.chesstv.pieces.Rook;

public class Move {

    private Chessboard chessboard;
    private Field source;
    private Field dest;
    private Piece movedPiece;
    private Drawable movedPieceImage;
    private Piece takenPiece;
    private Drawable takenPieceImage;
    /**
     * Set to the destination only when a pawn move reaches promotion; isPromotion tests it for
     * null.
     */
    private Field promotion;
    private Castling castlingMove;
    /**
     * enPassantEat is the field of a pawn captured en passant, enPassantOnly the mover's en
     * passant field read after this move's update; undo uses both.
     */
    private Field enPassantEat;
    private Field enPassantOnly;
    private PieceColor onMove;

    public Move(Chessboard chessboard){
        this.chessboard = chessboard;
    }

    // Cuvaju se stanja na cvorovima i state igraca
    public void save(Field source, Field dest, PieceColor onMove){
        this.source = source;
        this.dest = dest;
        this.onMove = onMove;
        movedPiece = source.getPiece();
        movedPieceImage = source.getPieceImage();
        takenPiece = dest.getPiece();
        takenPieceImage = dest.getPieceImage();
        promotion = null;
        castlingMove = Castling.NONE;
        // Runs before the piece checks, so only a pawn move further down can set the mover's en
        // passant field again.
        chessboard.resetEnPassant(onMove);
        //KING:
        if(King.class == movedPiece.getClass()){
            chessboard.setKingsPosition(dest, onMove);
            King king = (King)movedPiece;
            king.setMotioned(true);
            // castlingType returns the source minus destination column as a sign: from column 4,
            // going to column 2 gives 2, which is LONG, and going to column 6 gives -2, which is
            // SHORT.
            if(king.castlingType(source, dest) > 0)
                castlingMove = Castling.LONG;
            else if(king.castlingType(source, dest) < 0)
                castlingMove = Castling.SHORT;
        }
        //PAWN:
        if(Pawn.class == movedPiece.getClass()){
            if(Pawn.isPromotion(dest))
                promotion = dest;
            if(Pawn.isEnPassant(source, dest))
                chessboard.setEnPassant(dest, onMove);
            enPassantOnly = chessboard.getEnPassant(onMove);
            // On an en passant capture the destination was empty, so the taken piece and image are
            // replaced by those on the board's en passant field; undo puts them back there, not on
            // dest.
            if(chessboard.isCapturedEnPassant(onMove, dest)){
                enPassantEat = chessboard.getEnPassant(onMove);
                takenPiece = enPassantEat.getPiece();
                takenPieceImage = enPassantEat.getPieceImage();
            }
        }
        //ROOK:
        if(Rook.class == movedPiece.getClass())
        {
            Rook rook = (Rook) movedPiece;
            rook.setMotioned(true);
        }
    }

    // Vraca cvorove u pocetno stanje
    public void undo(){
        // Both fields get their saved contents back first; the castling rook and an en passant
        // pawn are then handled in the branches below.
        dest.setPiece(takenPiece);
        dest.setPieceImage(takenPieceImage);
        source.setPiece(movedPiece);
        source.setPieceImage(movedPieceImage);
        //KING:
        if(King.class == movedPiece.getClass())
        {
            chessboard.setKingsPosition(source, onMove);
            ((King) movedPiece).setMotioned(false);
            if(castlingMove != Castling.NONE)
            {
                chessboard.undoCastling(castlingMove.getMove(onMove));
            }
        }
        //PAWN:
        if(Pawn.class == movedPiece.getClass())
        {
            if (Pawn.isPromotion(dest))
                promotion = null;
            if (enPassantEat != null)
            {
                dest.setPiece(null);
                dest.setPieceImage(null);
                enPassantEat.setPiece(takenPiece);
                enPassantEat.setPieceImage(takenPieceImage);
                // The captured pawn's field goes back to setEnPassant under the colour opposite to
                // the mover.
                if (onMove == PieceColor.BLACK)
                    chessboard.setEnPassant(enPassantEat, PieceColor.WHITE);
                else
                    chessboard.setEnPassant(enPassantEat, PieceColor.BLACK);
            }
            if (enPassantOnly != null)
            {
                if (onMove == PieceColor.BLACK)
                    chessboard.setEnPassant(enPassantOnly, PieceColor.WHITE);
                else
                    chessboard.setEnPassant(enPassantOnly, PieceColor.BLACK);
            }
        }
        //ROOK:
        if(Rook.class == movedPiece.getClass()) {
            Rook rook = (Rook) movedPiece;
            rook.setMotioned(false);
        }
    }

    // Ironicno, vrsi potez
    public void doMove(){
        // The piece moves before the source is released; promotion, the castling rook and removal
        // of a pawn taken en passant follow, all from values stored by save.
        chessboard.movePiece(source.getRow(), source.getColumn(), dest.getRow(), dest.getColumn());
        chessboard.releaseField(source.getRow(), source.getColumn());
        if(isPromotion())
            chessboard.doPromotion(dest.getRow(), dest.getColumn(), onMove);
        if(isCastling())
            chessboard.doCastling(getCastlingMove(onMove));
        if(getEnPassantEat() != null)
            chessboard.releaseField(enPassantEat.getRow(), enPassantEat.getColumn());
    }

    // Dobavljanje korisnih podataka tih potepuha
    public Drawable getTakenPieceImage(){
        return takenPieceImage;
    }

    public boolean isPromotion(){
        return promotion != null;
    }

    public boolean isCastling(){
        return castlingMove != Castling.NONE;
    }

    public int[] getCastlingMove(PieceColor color){
        return castlingMove.getMove(color);
    }

    public PieceColor getOnMove(){
        return onMove;
    }

    public Field getEnPassantEat(){
        return enPassantEat;
    }
}
