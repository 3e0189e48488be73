/*
 * Ties one board square's ImageView to its model state: the Piece standing on it, its fixed row
 * and column, and a spare Drawable slot. The piece image, background and foreground are not kept
 * here but read from and written straight to the view, so the piece reference and the picture
 * shown are set separately, as Move does with both.
 */
package stefan.chesstv.game;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import stefan.chesstv.pieces.Piece;

public class Field {

    private ImageView view;
    private Piece piece;
    /**
     * Only stored in this object and never pushed to the view; the two accessors below just keep
     * and return it.
     */
    private Drawable tempBackground;
    private int row;
    private int column;

    public Field(ImageView view, int row, int column)
    {
        this.view = view;
        this.piece = null;
        this.tempBackground = null;
        this.row = row;
        this.column = column;
    }

    public int getRow(){ return row; }

    public int getColumn(){ return column; }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public Drawable getPieceImage(){
        return view.getDrawable();
    }

    public void setPieceImage(Drawable image){
        view.setImageDrawable(image);
    }

    public Piece getPiece() {
        return piece;
    }

    public void setPiece(Piece piece) {
        this.piece = piece;
    }

    public Drawable getBackground() {
        return view.getBackground();
    }

    public void setBackground(Drawable background) {
        view.setBackground(background);
    }

    public Drawable getTempBackground() {
        return tempBackground;
    }

    public void setTempBackground(Drawable tempBackground) {
        this.tempBackground = tempBackground;
    }

    @TargetApi(23)
    public void setForeground(Drawable image) {
        view.setForeground(image);
    }

    @TargetApi(23)
    public void clearForeground(){
        view.setForeground(null);
    }
}
