/*
 * Parameterizes a test over the two UI packages. Each subclass receives the package name through
 * its constructor, and screen and start resolve activity names inside that package. follow turns
 * the intent a screen queued into a running activity, and square and move address board cells and
 * tap them. idle and waitFor drain the main looper so that posted work is done before assertions
 * run.
 */
package stefan.chesstv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

/**
 * Runs each test once through ui/phone and once through ui/tv.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class Screens {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> uis() {
        // Each row becomes one constructor argument, and the {0} name puts the package name in
        // each test's title.
        return Arrays.asList(new Object[][] {{"phone"}, {"tv"}});
    }

    protected final String ui;

    protected Screens(String ui) {
        this.ui = ui;
    }

    protected Class<? extends Activity> screen(String name) throws ClassNotFoundException {
        // A name with no class in the package fails with ClassNotFoundException, and a class that
        // is not an Activity fails in asSubclass.
        return Class.forName("stefan.chesstv.ui." + ui + "." + name).asSubclass(Activity.class);
    }

    protected <T extends Activity> T start(String name, Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(screen(name), intent).setup().get();
        return activity;
    }

    /**
     * Starts the activity that the given one asked for, as the system would.
     */
    protected <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // This takes the intent off the queue. Only the simple class name is kept, so the target
        // is resolved in the current UI's package, and the intent itself is passed on so that its
        // extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        String name = next.getComponent().getClassName();
        return start(name.substring(name.lastIndexOf('.') + 1), next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; for what other threads post.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about five seconds, before the final
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static View square(Activity play, int row, int column) {
        TableLayout board = (TableLayout) play.findViewById(R.id.chessboard);
        // The row index picks the table row and the column picks the cell within it, so 0,0 is the
        // first cell of the first row.
        return ((TableRow) board.getChildAt(row)).getChildAt(column);
    }

    protected static void move(Activity play, int sRow, int sColumn, int dRow, int dColumn) {
        square(play, sRow, sColumn).performClick();
        square(play, dRow, dColumn).performClick();
        // Idling lets anything the taps posted to the main looper run before the caller checks the
        // board.
        idle();
    }
}
