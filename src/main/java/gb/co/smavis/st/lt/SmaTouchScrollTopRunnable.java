/*
 * Task that smooth-scrolls the activity's scroll view back to the top when run.
 */
package gb.co.smavis.st.lt;

class SmaTouchScrollTopRunnable implements Runnable {

    final SmaTouchActivity activity;

    SmaTouchScrollTopRunnable(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0, 0);
    }
}
