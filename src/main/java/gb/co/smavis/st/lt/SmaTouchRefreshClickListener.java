/*
 * Click handler that calls setRecordExpanded(true) and then scheduleScrollUpdate on its
 * SmaTouchActivity, in that order.
 */
package gb.co.smavis.st.lt;

import android.view.View;

class SmaTouchRefreshClickListener implements View.OnClickListener {

    final SmaTouchActivity activity;

    SmaTouchRefreshClickListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setRecordExpanded(true);
        activity.scheduleScrollUpdate();
    }
}
