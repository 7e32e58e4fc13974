/*
 * Task that gives cardTitleLayout the toolbar's height and a top margin of that height, then
 * smooth-scrolls the scroll view to the activity's offset.
 */
package gb.co.smavis.st.lt;

import android.widget.LinearLayout;

class SmaTouchLayoutRunnable implements Runnable {
    final SmaTouchActivity activity;

    SmaTouchLayoutRunnable(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams cardTitleParams = (LinearLayout.LayoutParams) activity.cardTitleLayout.getLayoutParams();
        // getHeight is 0 until the toolbar is laid out, so this must run after layout; a 56-pixel
        // toolbar gives a 56-pixel margin and height.
        cardTitleParams.setMargins(0, activity.toolbar.getHeight(), 0, 0);
        cardTitleParams.height = activity.toolbar.getHeight();
        activity.cardTitleLayout.setLayoutParams(cardTitleParams);
        activity.scrollView.smoothScrollTo(0, activity.offset);
    }
}
