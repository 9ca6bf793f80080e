/*
 * Runs the app rather than asserting anything. Talk is launched as the launcher would, and the
 * first explicit intent it starts is built and set up as the top screen. Every shown, non-empty
 * text under the top window is printed depth-first, and the decor view is drawn into a bitmap
 * saved as PNG. Native graphics mode is needed for the drawing to produce real pixels.
 */
package kenneth.rtalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs Talk under Robolectric as Android launches it, then the screen that
 * Talk opens (ViewTerms on a first start), prints the texts of the top screen and saves a picture
 * of it as target/start.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Uses the same ID as Screens.DEVICE_ID and stores it before the launch so that Talk can
        // read it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("kenneth.rtalk");
        Activity top = Robolectric.buildActivity(Talk.class, launcher).setup().get();
        Intent opened;
        // Implicit intents have no component and are skipped. The break means only one screen is
        // opened, even if that screen starts another.
        while ((opened = shadowOf(top).getNextStartedActivity()) != null) {
            if (opened.getComponent() == null) continue;
            Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(screen, opened).setup().get();
            break;
        }
        System.out.println("Screen: " + top.getClass().getSimpleName());
        View root = top.getWindow().getDecorView();
        printTexts(root);
        // setup has laid out the decor view, so its size is known; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so texts inside hidden containers are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
