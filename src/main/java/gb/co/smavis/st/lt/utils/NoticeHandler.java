/*
 * Receives the com_notice array from NoticeFetchRunnable and picks the dialog by slot 0: 00 opens
 * an alert notice, 01 a dialog notice, 02 an update dialog, and any other value nothing.
 * Exceptions, such as a null slot 0, are printed.
 */
package gb.co.smavis.st.lt.utils;

import android.os.Handler;
import android.os.Message;

class NoticeHandler extends Handler {
    final NoticeManager owner;

    NoticeHandler(NoticeManager owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        String content[] = msg.getData().getStringArray("com_notice");
        try {
            if (content != null) {
                if (content[0].equals("00"))
                    owner.showArrayNotice(content);
                else
                if (content[0].equals("01"))
                    owner.showDialogNotice(content);
                else
                if (content[0].equals("02"))
                    owner.showButtonNotice(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
