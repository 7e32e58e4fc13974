/*
 * Click handler that, on each click, passes its SmaTouchActivity to DeviceUtils.openNfcSettings,
 * the same call SmaTouchDismissListener makes.
 */
package gb.co.smavis.st.lt;

import android.view.View;

import gb.co.smavis.st.lt.utils.DeviceUtils;

class SmaTouchInfoClickListener implements View.OnClickListener {
    final SmaTouchActivity activity;

    SmaTouchInfoClickListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.openNfcSettings(activity);
    }
}
