/*
 * Launches the app's screens inside Robolectric and follows the chain of activities each one
 * starts, up to ten hops. run builds each activity through setup and drains the main looper so
 * delayed starts happen. It then takes the next started intent; intents aimed outside the app are
 * printed and skipped. drain is also the shared step other hosts and tests use to let posted and
 * delayed main-thread work run. visibleTexts and screenshot read the final activity's window.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: the application, then the manifest's
 * launcher activity (or the activity named by -Dactivity, with -Dextras=key=value,...), following each
 * activity that one starts. Prints each activity reached and the visible texts of the last, and writes
 * a picture of its window to target/screens/NAME.png. README's start command runs it.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    @Test
    public void start() throws Exception {
        // Both properties default to empty: no activity means the launcher intent, and no extras
        // means none are added.
        Activity last = run(System.getProperty("activity", ""), System.getProperty("extras", ""));
        System.out.println("texts: " + visibleTexts(last.getWindow().getDecorView()));
        System.out.println("screen: " + screenshot(last));
    }

    /** Starts the screen (the launcher one when empty) and follows every activity started from it. */
    public static Activity run(String activity, String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, Class.forName(activity));
        // Each pair splits at its first '=', so "a=b=c" gives key "a" and value "b=c". A pair with
        // no '=' or an empty key has at ≤ 0 and is skipped, which also covers an empty -Dextras.
        for (String pair : extras.split(",")) {
            int at = pair.indexOf('=');
            if (at > 0) intent.putExtra(pair.substring(0, at), pair.substring(at + 1));
        }
        // Locked before the first activity, for the reason given at lockScreen.
        FreshKt.lockScreen();
        Activity current = null;
        // The ten-hop cap ends chains where activities keep starting each other. current stays
        // null if no in-app activity was reached.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            // An intent with no component, or one for another package, is not built; the loop
            // moves on to whatever else was started.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("leaves the app: " + intent);
                intent = shadowOf(app).getNextStartedActivity();
                continue;
            }
            String name = intent.getComponent().getClassName();
            // A manifest alias has no class of its own to load, so its name is first resolved to
            // its target activity.
            Class<? extends Activity> cls = Class.forName(resolve(app, name)).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("activity: " + cls.getName());
            drain();
            // A null result ends the loop, because the activity started nothing further.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    /** Runs the main thread's queue, delayed work included, as the seconds pass. */
    public static void drain() {
        // idleFor advances the looper clock by two seconds and runs everything due by then. Work
        // delayed longer than two seconds needs another call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String resolve(Application app, String name) throws Exception {
        for (android.content.pm.ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // Only alias entries have a targetActivity; every other name is returned unchanged.
            if (info.name.equals(name) && info.targetActivity != null) return info.targetActivity;
        }
        return name;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not shown hides its whole subtree, so its children are not visited.
        if (!view.isShown()) return texts;
        // Texts are collected depth-first in child order, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }

    public static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the class's qualifiers fix to a
        // 360 by 640 dp screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a later picture of the same
        // activity overwrites it.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
