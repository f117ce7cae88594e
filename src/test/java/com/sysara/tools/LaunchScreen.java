/*
 * Builds the app's launcher activity under Robolectric with native graphics, so it can be looked
 * at outside a test suite. The launch intent is read from the manifest and its activity is built.
 * Up to four activities that the screen starts are then followed, each one built from the intent
 * the last one started. The view tree of the last activity's content is printed through dump,
 * which recurses depth-first. A PNG of its decor view is written when the launch.screenshot system
 * property names a file; Launch sets that property from its first argument.
 */
package com.sysara.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Run by {@link Launch} through JUnitCore; its name does not match surefire's test patterns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The manifest's providers are created before any activity is built, so they already exist
        // when start-up code runs.
        AppHost.createProviders();
        Context ctx = RuntimeEnvironment.getApplication();
        // Returns null when no activity in the manifest has the MAIN action with the LAUNCHER
        // category, which the next line turns into a clear error.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            // Class.forName throws ClassNotFoundException when the manifest names a class that was
            // not compiled; it is rethrown without a cause, carrying a hint to the README.
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the launcher activity " + name
                    + " is not in the build yet: see \"Not yet in the build\" in README.md");
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // past the splash: follow each activity the screen starts (at most a few hops)
        for (int hop = 0; hop < 4; hop++) {
            // idleFor moves the paused main looper's clock forward three seconds, so delayed posts
            // within that time run, such as a splash screen's timer. getNextStartedActivity then
            // takes the queued intent. For example, if a splash starts the main screen, hop 0
            // builds it and hop 1 finds no intent and stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent has no component and cannot be built by class, so it ends the
            // chain.
            if (next == null || next.getComponent() == null) break;
            System.out.println(activity.getClass().getName() + " started " + next.getComponent().getClassName());
            cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Launched " + cls.getName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        dump(activity.findViewById(android.R.id.content), 0);
        String png = System.getProperty("launch.screenshot");
        if (png != null && !png.isEmpty()) {
            // The decor must already be laid out, because createBitmap rejects a zero width or
            // height.
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The drawing has real pixels only because the class runs in NATIVE graphics mode.
            decor.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Each level is
     * indented by two spaces, so a TextView with id title at depth 2 prints as four spaces, then
     * TextView #title followed by its text in quotes.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws a NotFoundException for ids made at runtime, such as
            // those from View.generateViewId; the catch then leaves the name out.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        // Empty texts are left out, so only TextViews that show something get a quoted text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
