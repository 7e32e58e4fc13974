/*
 * Delayed task posted by SplashActivity that moves on by calling the activity's goToMain method.
 */
package gb.co.smavis.st.lt;

class SplashLaunchRunnable implements Runnable {
    final SplashActivity activity;

    SplashLaunchRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.goToMain();
    }
}
