/*
 * Renders the chosen interface's menu without a device. The ui property picks the phone or tv
 * MainActivity by class name, and the activity is built and set up as a main-action launch. Its
 * decor view is then drawn into a bitmap and written to a PNG, and the file's path is printed.
 * Native graphics mode makes the drawing produce real pixels.
 */
package stefan.chesstv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start here, where there is no device: opens the phone menu (or the TV menu with -Dui=tv) as
 * the launcher would, and saves the window as a PNG under target/.
 * Run with: mvn -q test -Dtest=Launcher [-Dui=tv]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        String ui = System.getProperty("ui", "phone");
        // An unknown ui value makes Class.forName throw, which fails the test.
        Class<? extends Activity> type = Class.forName("stefan.chesstv.ui." + ui + ".MainActivity").asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("stefan.chesstv", type.getName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs posted tasks so the window is laid out and has a size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/" + ui + "-menu.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }
}
