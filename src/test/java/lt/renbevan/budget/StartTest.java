/*
 * Resolves the package's launch intent and checks that it names the licence activity. That
 * activity is then started with the intent, and its window is drawn into a bitmap under native
 * graphics and saved as PNG. The test passes when the request button's text is among the visible
 * texts.
 */
package lt.renbevan.budget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lt.renbevan.budget.activities.LicenseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start command: brings up the stand-ins, starts the launcher activity the way Android's
 * launcher does, writes target/start-screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherActivityShowsLicenceRequest() throws Exception {
        TestSupport.startStandIns();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("lt.renbevan.budget");
        assertNotNull(launch);
        assertEquals(LicenseActivity.class.getName(), launch.getComponent().getClassName());

        // setup().visible() attaches and lays out the window, so the decor view has a real size
        // for the bitmap below.
        Activity activity = Robolectric.buildActivity(LicenseActivity.class, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        assertNotNull(activity.findViewById(R.id.btn_license_request));

        // createBitmap throws on a zero width or height, so this line depends on the layout done
        // above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the working directory the tests run in.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = TestSupport.texts(screen);
        System.out.println("Screen " + png.getAbsolutePath() + " shows: " + texts);
        // Passes only if the request button's string appears among the visible texts collected
        // from the screen.
        assertTrue(texts.contains(activity.getString(R.string.btn_license_request)));
    }
}
