/*
 * Runs the app once end to end and reports what it shows rather than asserting anything.
 * ListingsServer runs for the whole method and is stopped in the finally block whatever fails.
 * Credentials go into the default preferences before the launcher activity is built, so its setup
 * reads them. With a user given, the command presses reload, pumps the main looper until the
 * update task finishes, and then prints and draws the screen. print walks the shown view tree, and
 * collect flattens each list row into one line.
 */
package com.renroZo.tvGuide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import listings.ListingsServer;

/**
 * The start command (not part of the test run): runs the listings stand-in with its sample data,
 * starts the launcher activity through the manifest's MAIN/LAUNCHER intent, logs in and reloads when
 * -Dtvguide.user and -Dtvguide.password are given, prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 8642 matches the support forum link the settings screen opens.
        ListingsServer.start(8642);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String user = System.getProperty("tvguide.user");
            if (user != null) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefUsername", user)
                        .putString("prefPassword", System.getProperty("tvguide.password", "")).commit();
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The activity class is looked up from the manifest's launcher entry, so the command
            // follows whichever activity the manifest names.
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            // An activity started during setup is only recorded by Robolectric, not shown, so it
            // is just reported by its short class name.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) System.out.println("Opened over it: " + next.getComponent().getShortClassName());
            if (user != null) {
                // The cast assumes the launcher activity is tvGuide whenever a user is given.
                tvGuide guide = (tvGuide) activity;
                guide.reloadButton.performClick();
                // idle runs the callbacks the task posts to the main thread and the sleep gives
                // its background work time; the loop ends only at FINISHED, so a task that never
                // ends keeps the command waiting.
                while (guide.updateTask.getStatus() != AsyncTask.Status.FINISHED) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                // A last idle runs anything the finished task posted, so the printed screen shows
                // the loaded data.
                shadowOf(Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getTitle() + " ==");
            print(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so only a showing one is printed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView());
            }
            // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the
            // class makes draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("../start.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start.png");
        } finally {
            ListingsServer.stop();
        }
    }

    static void print(View view) {
        // A view that is not shown is skipped with its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof ListView) {
            ListAdapter rows = ((ListView) view).getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                // Rows come from the adapter, not the list's children, so rows off screen are
                // printed as well; each row view must be a ViewGroup or the cast fails.
                ViewGroup row = (ViewGroup) rows.getView(i, null, (ListView) view);
                StringBuilder line = new StringBuilder(i + ":");
                collect(row, line);
                System.out.println(line);
            }
        } else if (view instanceof TextView) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else {
            System.out.println("<" + view.getClass().getSimpleName() + ">");
        }
    }

    static void collect(View view, StringBuilder line) {
        // getVisibility is used here rather than isShown because rows built by the adapter are not
        // attached to a window; row 3 holding visible texts Castle and 8:00 prints as 3: Castle
        // 8:00.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) line.append(" ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), line);
        }
    }
}
