/*
 * Plays games on the phone PlayActivity by tapping a source square and then a destination square
 * through the Screens helpers, and checks each rule by whether the pieces moved. Row 7 holds the
 * white back rank and row 0 the black, so white moves first. A refused move leaves the same side
 * to move, and every sequence here relies on that. The last test feeds moves through the game
 * handler in the text form a peer sends.
 */
package stefan.chesstv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static stefan.chesstv.Screens.move;
import static stefan.chesstv.Screens.square;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stefan.chesstv.constants.CSettings;
import stefan.chesstv.game.GameHandler;
import stefan.chesstv.ui.phone.PlayActivity;
import stefan.chesstv.util.Settings;

/**
 * The rules that the games of both UIs share, played by tapping squares.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Activity play;

    @Before
    public void startGame() {
        play = Robolectric.buildActivity(PlayActivity.class, new Intent()).setup().get();
    }

    /**
     * A null drawable marks an empty square, which is how every assertion tells whether a move
     * went through.
     */
    private Drawable image(int row, int column) {
        return ((ImageView) square(play, row, column)).getDrawable();
    }

    @Test
    public void piecesMoveOnlyByTheirOwnRules() {
        move(play, 7, 0, 5, 0);   // rook through its pawn
        move(play, 7, 2, 5, 4);   // bishop through its pawn
        move(play, 6, 4, 3, 4);   // pawn three squares
        assertNull(image(5, 0));
        assertNull(image(5, 4));
        assertNull(image(3, 4));

        move(play, 7, 1, 5, 2);   // knight jumps
        move(play, 1, 3, 3, 3);
        move(play, 6, 3, 4, 3);
        move(play, 3, 3, 4, 3);   // a pawn does not take straight ahead
        assertNotNull(image(5, 2));
        assertNotNull(image(3, 3));
        assertNotNull(image(4, 3));

        // Black is still to move here because black's straight capture onto 4,3 above was refused.
        move(play, 1, 4, 2, 4);
        // The path through 6,3, 5,4 and 4,5 is empty now that the pawn has left 6,3.
        move(play, 7, 2, 3, 6);   // bishop along the open diagonal
        move(play, 0, 3, 3, 6);   // queen takes it along her diagonal
        assertNull(image(0, 3));
        assertNotNull(image(3, 6));
    }

    @Test
    public void castlingIsRefusedThroughPiecesAndAfterTheRookHasMoved() {
        // The bishop and knight still stand between the king and the rook, so the king must stay
        // on 7,4.
        move(play, 7, 4, 7, 6);
        assertNotNull(image(7, 4));

        move(play, 6, 4, 4, 4);
        move(play, 1, 0, 2, 0);
        move(play, 7, 6, 5, 5);
        move(play, 2, 0, 3, 0);
        move(play, 7, 5, 4, 2);
        move(play, 1, 1, 2, 1);
        move(play, 7, 7, 7, 6);   // the rook goes and comes back
        move(play, 2, 1, 3, 1);
        move(play, 7, 6, 7, 7);
        move(play, 3, 1, 4, 1);
        // By now 7,5 and 7,6 are empty, so only the rook's earlier trip to 7,6 and back can
        // account for the refusal.
        move(play, 7, 4, 7, 6);
        assertNotNull(image(7, 4));
        assertNull(image(7, 6));
    }

    @Test
    public void enPassantIsOnlyAllowedRightAfterTheDoubleStep() {
        move(play, 6, 4, 4, 4);
        move(play, 1, 0, 2, 0);
        move(play, 4, 4, 3, 4);
        move(play, 1, 3, 3, 3);
        // White spends a move elsewhere after black's double step from 1,3 to 3,3, so the capture
        // onto 2,3 comes one turn too late.
        move(play, 6, 7, 5, 7);
        move(play, 1, 7, 2, 7);
        move(play, 3, 4, 2, 3);
        assertNull(image(2, 3));
        assertNotNull(image(3, 3));
    }

    @Test
    public void kingIsNotOfferedADiagonalStepBesideTheEnemyKing() {
        // The setting is stored first and the activity rebuilt, so the new board is built with it.
        Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), true, play);
        play = Robolectric.buildActivity(PlayActivity.class, new Intent()).setup().get();
        move(play, 6, 4, 5, 4);
        move(play, 1, 4, 3, 4);
        move(play, 7, 4, 6, 4);
        move(play, 0, 4, 1, 4);
        move(play, 6, 4, 5, 3);
        move(play, 1, 4, 2, 5);
        move(play, 5, 3, 4, 4);
        move(play, 2, 5, 3, 6);
        move(play, 7, 6, 6, 4);
        move(play, 3, 6, 4, 6);
        // The white king now stands on 4,4 and the black king on 4,6. Tapping the king marks its
        // offered squares with a foreground, and 3,5 and 5,5 are the diagonal steps that touch the
        // black king.
        square(play, 4, 4).performClick();
        assertNotNull(square(play, 4, 3).getForeground());
        assertNotNull(square(play, 5, 3).getForeground());
        assertNull(square(play, 3, 5).getForeground());
        assertNull(square(play, 5, 5).getForeground());
    }

    @Test
    public void peerMessagesThatAreNoLegalMoveAreDropped() {
        GameHandler game = ReflectionHelpers.getField(play, "gameHandler");
        // In order, these are: too few numbers, no numbers, a row past 7, a black pawn while white
        // is to move, a three-square pawn step, and an empty source square.
        for (String message : new String[] {"6 4", "a b c d", "8 4 4 4", "1 4 3 4", "6 4 3 4", "5 4 4 4"}) {
            game.onRemoteMove(message);
        }
        assertNotNull(image(6, 4));
        assertNull(image(3, 4));
        assertNull(image(4, 4));

        // The same move sent as a line with a trailing newline is applied, so the newline alone
        // does not cause a drop.
        game.onRemoteMove("6 4 4 4\n");
        assertNotNull(image(4, 4));
        assertNull(image(6, 4));
    }
}
