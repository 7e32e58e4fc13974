/*
 * Worker-thread step for display types 00 to 02. It checks that the notice should show, parses its
 * content with NoticeXmlParser and sends a seven-slot string array under com_notice to the owner's
 * handler, which opens the dialog. Any exception is printed and nothing is sent.
 */
package gb.co.smavis.st.lt.utils;

import android.os.Bundle;
import android.os.Message;

public class NoticeFetchRunnable implements Runnable {
    final NoticeManager owner;
    private NoticeData notice;

    public NoticeFetchRunnable(NoticeManager owner, String type, NoticeData data) {
        this.owner = owner;
        notice = data;
    }

    public void run() {
        AppLog.logWarning("XmlPullParserThread", "XmlPullParserThread - run() called");
        Message msg = new Message();
        Bundle data = new Bundle();
        NoticeCardContent parsedData;
        try {
            // A type 02 notice is dropped when the installed version code is at or above
            // new_app_ver. An absent new_app_ver reads as empty text, so parseInt throws and the
            // notice is dropped as well.
            if (notice.getDisplayType().equals("02")) {
                String s = PrefsHelper.getStringPref("smatouch", "new_app_ver", owner.context);
                int appVer = Integer.parseInt(DeviceUtils.getVersionCode(owner.context));
                int newAppVer = Integer.parseInt(s);
                if (appVer >= newAppVer) return;
            }
            boolean shouldShow = owner.isWithinPeriod(owner.context, notice);
            if (shouldShow) {
                parsedData = (new NoticeXmlParser()).parse(notice.getContent());
                // Slot order: 0 type, 1 title, 2 message, 3 button, 4 code, 5 category, 6 user id.
                // If parsing returns null, the array is still sent with every slot null.
                String content[] = new String[7];
                if (parsedData != null) {
                    content[0] = notice.getDisplayType();
                    content[1] = parsedData.getTitle();
                    content[2] = parsedData.getMessage();
                    content[3] = parsedData.getButton();
                    content[4] = notice.getCode();
                    content[5] = notice.getCategory();
                    content[6] = notice.getUserId();
                }
                data.putStringArray("com_notice", content);
                msg.setData(data);
                owner.handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
