/*
 * Base for chess pieces that holds colour, name and board, plus a reusable list of allowed fields
 * that each subclass refills in getAllowedFields and canMove then checks.
 */
package stefan.chesstv.pieces;

import java.util.ArrayList;
import java.util.List;

import stefan.chesstv.constants.PieceColor;
import stefan.chesstv.constants.PieceName;
import stefan.chesstv.game.Chessboard;
import stefan.chesstv.game.Field;

public abstract class Piece {
	
	protected PieceColor color;
	protected PieceName name;
	
	protected Chessboard chessboard;
	/**
	 * Each getAllowedFields call clears and refills this list and returns this same object, so a
	 * caller still holding an earlier result sees the later contents.
	 */
	protected List<Field> allowedFields;
	
	public Piece(PieceColor color, PieceName name, Chessboard chessboard) {
		this.color = color;
		this.name = name;
		this.chessboard = chessboard;
		allowedFields = new ArrayList<Field>();
	}
	
	public final PieceColor getColor() {
		return this.color;
	}
	
	public final PieceName getName() {
		return this.name;
	}

	public abstract List<Field> getAllowedFields(Field source);
	
	/**
	 * Answers only for the source passed to the most recent getAllowedFields call; before any call
	 * the list is empty and this returns false.
	 */
	public final boolean canMove(Field dest) {
		return allowedFields.contains(dest);
	}
}
