/*
 * When run, asks the parent adapter's activity to hide the card info layout.
 */
package gb.co.smavis.st.lt.utils;

class DelayedHideRunnable implements Runnable {
    final NavListAdapter parent;
    DelayedHideRunnable(NavListAdapter parent) {
        this.parent = parent;
    }
    public void run() {
        parent.activity.showCardInfoLayout(false);
    }
}
