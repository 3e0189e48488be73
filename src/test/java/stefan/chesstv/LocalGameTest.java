/*
 * Plays two-player games on one device through the PreMatchActivity setup and checks the rules and
 * controls of the board. play() fills in the setup form and follows it to the game screen. Squares
 * are addressed by row and column, with row 0 as black's back rank, row 7 as white's, and columns
 * 0 to 7 running from a to h. Drawables are compared by identity, which shows that a moved,
 * captured or restored piece keeps the same image.
 */
package stefan.chesstv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocalGameTest extends Screens {

    public LocalGameTest(String ui) {
        super(ui);
    }

    /**
     * Fills in the match setup as a player would and opens the game it starts.
     */
    private Activity play(boolean undoDisabled, boolean coords, boolean rotate) throws Exception {
        Activity setup = start("PreMatchActivity", new Intent());
        ((EditText) setup.findViewById(R.id.et_first_player_name)).setText("Ann");
        ((EditText) setup.findViewById(R.id.et_second_player_name)).setText("Bob");
        ((CheckBox) setup.findViewById(R.id.cb_undo_play)).setChecked(undoDisabled);
        ((CheckBox) setup.findViewById(R.id.cb_coords_play)).setChecked(coords);
        ((CheckBox) setup.findViewById(R.id.cb_rotate_play)).setChecked(rotate);
        setup.findViewById(R.id.btn_play).performClick();
        assertTrue(setup.isFinishing());
        return follow(setup);
    }

    private static Drawable image(Activity play, int row, int column) {
        return ((ImageView) square(play, row, column)).getDrawable();
    }

    private static Drawable captured(Activity play, int container, int slot) {
        TableLayout table = (TableLayout) play.findViewById(container);
        // Captured pieces fill eight-wide rows, so slot 9 is row 1, column 1.
        return ((ImageView) ((TableRow) table.getChildAt(slot / 8)).getChildAt(slot % 8)).getDrawable();
    }

    private static String text(Activity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    @Test
    public void captureShowsAndUndoTakesItBack() throws Exception {
        Activity play = play(false, false, false);
        assertEquals("Ann", text(play, R.id.tv_first_player));
        assertEquals("Bob", text(play, R.id.tv_second_player));
        // Taken before any move so later checks can compare by identity.
        Drawable blackPawn = image(play, 1, 3);

        // Plays e4, then d5, then exd5: the black pawn goes to the first player's captures.
        move(play, 6, 4, 4, 4);
        move(play, 1, 3, 3, 3);
        move(play, 4, 4, 3, 3);
        assertSame(blackPawn, captured(play, R.id.first_container, 0));
        assertNull(image(play, 4, 4));

        // Undo empties the capture slot and puts both pawns back.
        play.findViewById(R.id.undo).performClick();
        assertNull(captured(play, R.id.first_container, 0));
        assertSame(blackPawn, image(play, 3, 3));
        assertNotNull(image(play, 4, 4));

        // White is on move again and may take the same way.
        move(play, 4, 4, 3, 3);
        assertSame(blackPawn, captured(play, R.id.first_container, 0));
    }

    @Test
    public void undoIsHiddenWhenDisabled() throws Exception {
        assertEquals(View.INVISIBLE, play(true, false, false).findViewById(R.id.undo).getVisibility());
    }

    @Test
    public void moveThatLeavesOwnKingInCheckIsTakenBack() throws Exception {
        Activity play = play(false, false, false);
        move(play, 6, 4, 4, 4);
        move(play, 1, 4, 3, 4);
        // Plays Qh5, aiming at f7.
        move(play, 7, 3, 3, 7);
        // f7-f6 would open the diagonal from the queen on h5 to the king on e8.
        move(play, 1, 5, 2, 5);
        // The illegal move is reverted, so f7 still holds its pawn and f6 is empty.
        assertNotNull(image(play, 1, 5));
        assertNull(image(play, 2, 5));
        // Black is still on move.
        move(play, 1, 6, 2, 6);
        assertNotNull(image(play, 2, 6));
    }

    @Test
    public void castlingMovesTheRookAndUndoPutsItBack() throws Exception {
        Activity play = play(false, false, false);
        Drawable king = image(play, 7, 4);
        Drawable rook = image(play, 7, 7);
        // Plays e4, a6, Nf3, a5, Bc4 and a4 to clear the squares between king and rook; the king
        // then steps two squares to g1.
        move(play, 6, 4, 4, 4);
        move(play, 1, 0, 2, 0);
        move(play, 7, 6, 5, 5);
        move(play, 2, 0, 3, 0);
        move(play, 7, 5, 4, 2);
        move(play, 3, 0, 4, 0);
        move(play, 7, 4, 7, 6);
        assertSame(king, image(play, 7, 6));
        assertSame(rook, image(play, 7, 5));
        assertNull(image(play, 7, 7));

        // A single undo restores both the king and the rook.
        play.findViewById(R.id.undo).performClick();
        assertSame(king, image(play, 7, 4));
        assertSame(rook, image(play, 7, 7));
        assertNull(image(play, 7, 5));
        assertNull(image(play, 7, 6));
    }

    @Test
    public void enPassantTakesThePawnThatPassed() throws Exception {
        Activity play = play(false, false, false);
        Drawable blackPawn = image(play, 1, 3);
        // Plays e4, a6, e5, then d5, a double step beside the pawn on e5; exd6 then takes en
        // passant.
        move(play, 6, 4, 4, 4);
        move(play, 1, 0, 2, 0);
        move(play, 4, 4, 3, 4);
        move(play, 1, 3, 3, 3);
        move(play, 3, 4, 2, 3);
        // The taken pawn was on d5, not on the square the capturing pawn lands on.
        assertNull(image(play, 3, 3));
        assertNotNull(image(play, 2, 3));
        assertSame(blackPawn, captured(play, R.id.first_container, 0));

        play.findViewById(R.id.undo).performClick();
        assertSame(blackPawn, image(play, 3, 3));
        assertNull(image(play, 2, 3));
        assertNull(captured(play, R.id.first_container, 0));
    }

    @Test
    public void promotedPawnBecomesAQueenOfTheChosenSet() throws Exception {
        Activity setup = start("PreMatchActivity", new Intent());
        // Written before play() opens the game, so the promotion below is expected to show the
        // yqueen image.
        setup.getSharedPreferences("CHESS_PREFERENCE", 0).edit().putInt("PT", 4).commit();
        Activity play = play(false, false, false);
        // Plays h4, g5, hxg5, Nf6, g6, a6, gxh7, Ng8 and then hxg8, so the pawn reaches row 0 by a
        // capture.
        move(play, 6, 7, 4, 7);
        move(play, 1, 6, 3, 6);
        move(play, 4, 7, 3, 6);
        move(play, 0, 6, 2, 5);
        move(play, 3, 6, 2, 6);
        move(play, 1, 0, 2, 0);
        move(play, 2, 6, 1, 7);
        move(play, 2, 5, 0, 6);
        move(play, 1, 7, 0, 6);
        assertEquals(R.drawable.yqueen, shadowOf(image(play, 0, 6)).getCreatedFromResId());
        // The new queen moves as a queen: it takes the rook beside it.
        move(play, 2, 0, 3, 0);
        // The new queen takes on h8 along the rank.
        move(play, 0, 6, 0, 7);
        assertEquals(R.drawable.yqueen, shadowOf(image(play, 0, 7)).getCreatedFromResId());
    }

    @Test
    public void rotateTurnsBoardAndNamesAndCoordinatesMarkAllowedSquares() throws Exception {
        Activity play = play(false, true, true);
        // Selecting e2 marks it and its two forward squares; d3 is out of reach and stays
        // unmarked.
        square(play, 6, 4).performClick();
        assertNotNull(square(play, 6, 4).getForeground());
        assertNotNull(square(play, 5, 4).getForeground());
        assertNotNull(square(play, 4, 4).getForeground());
        assertNull(square(play, 5, 3).getForeground());

        // Finishing the move clears the marks, and with rotate on, the board turns for black and
        // the names swap.
        square(play, 4, 4).performClick();
        idle();
        assertNull(square(play, 5, 4).getForeground());
        assertNull(square(play, 6, 4).getForeground());
        assertEquals(180f, play.findViewById(R.id.chessboard).getRotation(), 0f);
        assertEquals("Bob", text(play, R.id.tv_first_player));

        // After black's move, the board and the names turn back.
        move(play, 1, 4, 3, 4);
        assertEquals(0f, play.findViewById(R.id.chessboard).getRotation(), 0f);
        assertEquals("Ann", text(play, R.id.tv_first_player));
    }

    @Test
    public void resignNamesTheWinnerAndYesEndsTheGame() throws Exception {
        Activity play = play(false, false, false);
        // Back works as resign; with white on move, black wins and the second player's name shows.
        play.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("BOB"));
        // No keeps the game going.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(play.isFinishing());

        // After white's move it is black who resigns, so the first player's name appears as the
        // winner.
        move(play, 6, 4, 4, 4);
        play.findViewById(R.id.resign).performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("ANN"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(play.isFinishing());
    }
}
