package stefan.chesstv.game;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * A class that holds the captured pieces of one side in two rows of views.
 * Pieces fill the first row and then the second one; removePiece takes away
 * the last added piece, which is used when a move is undone.
 */
public class Container {

    private ImageView[] secondRow;
    private ImageView[] firstRow;
    /**
     * Pointer which tracks the number of pieces taken
     */
    private int sIndex = 0;
    private int fIndex = 0;

    /**
     * fieldsPlus needs at least 16 views. With rotate, views 8 to 15 fill first.
     */
    public Container(ImageView[] fieldsPlus, boolean rotate){
        if(rotate) {
            secondRow = Arrays.copyOfRange(fieldsPlus, 0, 8);
            firstRow = Arrays.copyOfRange(fieldsPlus, 8, 16);
        }else {
            firstRow = Arrays.copyOfRange(fieldsPlus, 0, 8);
            secondRow = Arrays.copyOfRange(fieldsPlus, 8, 16);
        }
    }

    public void addPiece(Drawable image) {
        // Holds at most 16 pieces; further captures are dropped without notice.
        if (fIndex < firstRow.length) {
            firstRow[fIndex].setImageDrawable(image);
            fIndex++;
        } else if (sIndex < secondRow.length) {
            secondRow[sIndex].setImageDrawable(image);
            sIndex++;
        }
    }

    public void removePiece() {
        // Last in, first out: the second row empties before the first, reversing addPiece.
        if (sIndex > 0) {
            sIndex--;
            secondRow[sIndex].setImageDrawable(null);
        } else if (fIndex > 0) {
            fIndex--;
            firstRow[fIndex].setImageDrawable(null);
        }
    }

    /**
     * Swaps images and views between two containers.
     */
    public static void flip(Container one, Container two) {
        ImageView tempView;
        Drawable tempDrawable;
        for (int i = 0; i < one.firstRow.length; i++) {
            tempDrawable = one.firstRow[i].getDrawable();
            one.firstRow[i].setImageDrawable(two.firstRow[i].getDrawable());
            two.firstRow[i].setImageDrawable(tempDrawable);

            tempView = one.firstRow[i];
            one.firstRow[i] = two.firstRow[i];
            two.firstRow[i] = tempView;


            tempDrawable = one.secondRow[i].getDrawable();
            one.secondRow[i].setImageDrawable(two.secondRow[i].getDrawable());
            two.secondRow[i].setImageDrawable(tempDrawable);

            tempView = one.secondRow[i];
            one.secondRow[i] = two.secondRow[i];
            two.secondRow[i] = tempView;
        }
    }
}
