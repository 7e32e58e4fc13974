/*
 * Checks the launch path under the zh locale. The splash screen shows the version text, then
 * starts SmaTouchActivity and finishes itself. The main screen, built from the very intent the
 * splash started, shows the app name in its toolbar.
 */
package gb.co.smavis.st.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LaunchTest {

    @Test
    public void splashShowsVersionThenStartsMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("version 1.0.0", AppTestSupport.text(splash, R.id.version_txt));

        // This runs only main-looper work due within 900 ms. If the splash's handover waits
        // longer, the next started activity is null and the component check fails.
        shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SmaTouchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());

        SmaTouchActivity main = Robolectric.buildActivity(SmaTouchActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.app_name), AppTestSupport.text(main, R.id.toolbar_title));
    }
}
