/*
 * Runs on every dismissal of the dialog and records the "checked_nfc" preference as true. It then
 * calls openNfcSettings, except after a cancel.
 */
package gb.co.smavis.st.lt;

import android.content.DialogInterface;

import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.PrefsHelper;

class SmaTouchDismissListener implements DialogInterface.OnDismissListener {
    final SmaTouchActivity activity;

    SmaTouchDismissListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PrefsHelper.setBooleanPref("smatouch", "checked_nfc", true, activity.getApplicationContext());
        // A cancelled dialog fires cancel before dismiss, so forceExit is already set here;
        // resetting it lets the next dismissal open settings again.
        if (!activity.forceExit) {
            DeviceUtils.openNfcSettings(activity);
        } else {
            activity.forceExit = false;
        }
    }
}
