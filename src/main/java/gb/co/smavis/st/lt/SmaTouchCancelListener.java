/*
 * Dialog cancel handler that sets the activity's forceExit flag. SmaTouchDismissListener reads
 * this flag so that a cancelled dialog does not open NFC settings.
 */
package gb.co.smavis.st.lt;

import android.content.DialogInterface;

class SmaTouchCancelListener implements DialogInterface.OnCancelListener {
    final SmaTouchActivity activity;

    SmaTouchCancelListener(SmaTouchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.forceExit = true;
    }
}
