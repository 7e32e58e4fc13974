/*
 * Launches the package's launcher activity under Robolectric while a local config server answers.
 * It idles the main looper for 900 ms so the splash starts its next activity, then builds that
 * activity and pumps the looper forty times with 50 ms sleeps. Finally it prints the toolbar
 * title, each drawer row's visible texts with a [new] mark when the row's badge shows, and the
 * texts of two layouts.
 */
package gb.co.smavis.st.lt.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Stand-in for the device that hosts the app: Robolectric launches the manifest's launcher
 * activity with the config-server stand-in serving, lets the splash hand over to the main screen,
 * and prints what each screen shows. Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class HostLauncher {

    @Test
    public void start() throws Exception {
        StandInConfigServer server = new StandInConfigServer().bbsNotice("1001").start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("[" + splash.getClass().getSimpleName() + "] " + texts(splash.getWindow().getDecorView()));

            shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("[" + main.getClass().getSimpleName() + "]");
            System.out.println("title:  " + ((TextView) main.findViewById(gb.co.smavis.st.lt.R.id.toolbar_title)).getText());
            ListView drawer = main.findViewById(gb.co.smavis.st.lt.R.id.main_nav_list);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                System.out.println("drawer: " + texts(drawer.getChildAt(i)) + badge(drawer.getChildAt(i)));
            }
            System.out.println("screen: " + texts(main.findViewById(gb.co.smavis.st.lt.R.id.circle_layout))
                    + " " + texts(main.findViewById(gb.co.smavis.st.lt.R.id.down_layout)));
        } finally {
            server.stop();
        }
    }

    private static String badge(View row) {
        View badge = row.findViewById(gb.co.smavis.st.lt.R.id.item_new);
        return badge != null && badge.getVisibility() == View.VISIBLE ? " [new]" : "";
    }

    /** The visible texts under a view, in order. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "[" + text + "]";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String inner = texts(group.getChildAt(i));
                if (!inner.isEmpty()) all.append(all.length() > 0 ? " " : "").append(inner);
            }
        }
        return all.toString();
    }
}
