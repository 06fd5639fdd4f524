package src.safeboxfree;

import static src.safeboxfree.AppDriver.app;
import static src.safeboxfree.AppDriver.idle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric standing in for Android: the activity that the
 * manifest names as MAIN/LAUNCHER, looked up through the package manager. Prints the texts that
 * the screen and each dialog open over it show. Not a test: README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();

        System.out.println("Screen " + launcher.getSimpleName() + ":");
        System.out.println(texts(activity.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                System.out.println(texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /** The texts of the visible TextViews (buttons and fields among them) under view, a line each. */
    static String texts(View view) {
        StringBuilder lines = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0)
                lines.append("  ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                lines.append(texts(group.getChildAt(i)));
        }
        return lines.toString();
    }
}
