/*
 * Splash screen that shows the app version, then after a 900 ms delay finishes itself and opens
 * SmaTouchActivity. onCreate posts SplashLaunchRunnable on a Handler, and that runnable calls
 * goToMain. onDestroy removes the callback, so the delay and onDestroy decide whether the main
 * screen opens.
 */
package gb.co.smavis.st.lt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import gb.co.smavis.st.lt.utils.DeviceUtils;

public class SplashActivity extends Activity {

    private TextView versionView;
    private String versionName;

    /**
     * Created during construction on the main thread, so the posted runnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    Runnable openMainRunnable = new SplashLaunchRunnable(this);

    public void goToMain () {
        // The splash is finished so that it does not stay in the back stack behind the main
        // screen.
        finish();
        Intent intent = new Intent(this.getApplicationContext(), SmaTouchActivity.class);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        versionView = (TextView) findViewById(R.id.version_txt);
        DeviceUtils.setStatusBarColor(SplashActivity.this, getResources().getColor(R.color.theme_navy_trnsp));
        // A failed version lookup is only logged; the delayed launch below still gets posted.
        try {
            versionName = DeviceUtils.getVersionName(getApplicationContext());
            versionView.setText(getString(R.string.version) + " " + versionName);
            Log.i("SplashActivity", "version = " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(openMainRunnable, 900);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends does not open the main screen.
        handler.removeCallbacks(openMainRunnable);
        super.onDestroy();
    }
}
