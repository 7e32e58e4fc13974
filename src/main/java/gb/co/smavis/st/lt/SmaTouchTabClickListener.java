/*
 * Click handler that asks SmaTouchActivity to start its next activity, always passing the fixed
 * argument 2.
 */
package gb.co.smavis.st.lt;

import android.view.View;

class SmaTouchTabClickListener implements View.OnClickListener {

    final SmaTouchActivity activity;

    SmaTouchTabClickListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startNextActivity(2);
    }
}
