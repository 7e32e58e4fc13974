/*
 * Click handler that hides the card info layout by calling showCardInfoLayout(false) on its
 * SmaTouchActivity.
 */
package gb.co.smavis.st.lt;

import android.view.View;

class SmaTouchHideClickListener implements View.OnClickListener {
    final SmaTouchActivity activity;

    SmaTouchHideClickListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCardInfoLayout(false);
    }
}
