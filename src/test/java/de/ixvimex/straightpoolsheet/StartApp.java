/*
 * Resolves which activity of this package answers the launcher intent and builds it through
 * Robolectric's lifecycle until it is visible. It then draws the window's decor view into an ARGB
 * bitmap and writes that bitmap as a PNG, printing the file's absolute path. Native graphics mode
 * lets the canvas render real pixels.
 */
package de.ixvimex.straightpoolsheet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device's launcher would: resolves the launcher activity of this package,
 * starts it in Robolectric and saves a picture of the screen that opens.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if no launcher activity is declared for the package, the list is
        // empty and get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs create, start and resume; visible() attaches the window, which gives the
        // decor view the width and height the bitmap is sized from.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws when either size is zero, so the activity must be laid out by
        // this point.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // A relative path, resolved against the working directory; under Maven that is the module
        // root, so the picture lands in its target folder.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
