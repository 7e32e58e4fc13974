/*
 * Decides whether and how a stored notice is shown, and keeps per-notice state in the smatouch
 * preference file. Notices travel as semicolon-separated strings that parseNotice and
 * serializeNotice convert to and from NoticeData. showNotice stores the context and filters out
 * category 02 and 03 notices that are already marked. It then, by display type, either opens a
 * dialog or starts a NoticeFetchRunnable whose result comes back through the handler.
 * isWithinPeriod gates most paths using sysdate, the notice's time window and a next-show date
 * written by storeNextShowDate.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;
import android.os.Handler;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.SmaTouchActivity;
import gb.co.smavis.st.lt.view.AdDialog;
import gb.co.smavis.st.lt.view.AdExitDialog;
import gb.co.smavis.st.lt.view.HalfAdDialog;
import gb.co.smavis.st.lt.view.NoticeAlertDialog;
import gb.co.smavis.st.lt.view.NoticeDialog;
import gb.co.smavis.st.lt.view.UpdateDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

public class NoticeManager {

    /**
     * Set by showNotice. The show methods, the fetch thread and wasNoticeDismissed all read it, so
     * showNotice must run first.
     */
    Context context;
    protected SmaTouchActivity activity;
    /**
     * A NoticeHandler bound to the looper of the thread that constructs this manager.
     */
    Handler handler;

    public NoticeManager() {
        handler = new NoticeHandler(this);
    }

    /**
     * Fills the fields in serializeNotice's order. With fewer than eight parts the index error is
     * printed and the later fields stay null; for example, "a;b;c" sets only category, user id and
     * code. Semicolons inside the content cut it short.
     */
    public static NoticeData parseNotice(String s) {
        NoticeData data = new NoticeData();
        if (s != null && s.length() > 0)
            try {
                String[] array = s.split(";");
                data.setCategory(array[0]);
                data.setUserId(array[1]);
                data.setCode(array[2]);
                data.setDisplayType(array[3]);
                data.setStartTime(array[4]);
                data.setEndTime(array[5]);
                data.setRepeatPeriod(array[6]);
                data.setContent(array[7]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return data;
    }

    /**
     * Handles display types 03 and 04: opens a HalfAdDialog only inside the period, and prints any
     * exception.
     */
    private void showPopupNotice(NoticeData noticedata, StringTriple cardDetails) {
        try {
            if (noticedata != null) {
                boolean shouldShow = isWithinPeriod(context, noticedata);
                if (shouldShow) {
                    HalfAdDialog halfAdDialog = new HalfAdDialog(context, noticedata, cardDetails);
                    halfAdDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is code + category + user id + display type, which is the key wasNoticeDismissed
     * reads. This order differs from the _chkdt key. A null notice or a null code writes nothing.
     */
    public static void markNoticeShown(NoticeData data, boolean flag, Context ctx) {
        try {
            String key = "";
            if (data != null && data.getCode() != null) {
                key = data.getCode() + data.getCategory() + data.getUserId() + data.getDisplayType();
            }
            if (key != null && !key.equals("")) {
                PrefsHelper.setBooleanPref("smatouch", key, Boolean.valueOf(flag), ctx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NoticeHandler calls this for type 00 and passes the whole seven-slot array.
     */
    void showArrayNotice(String[] strs) {
        if (strs != null) {
            try {
                NoticeAlertDialog dialog = new NoticeAlertDialog(context, strs);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same key as markNoticeShown from the handler array: slot 4 code, slot 5 category,
     * slot 6 user id, slot 0 display type.
     */
    public static void markNoticeShownFromArray(String[] strs, boolean flag, Context ctx) {
        try {
            String key = "";
            if (strs != null && strs[4] != null) {
                key = strs[4] + strs[5] + strs[6] + strs[0];
            }
            if (key != null && !key.equals("")) {
                PrefsHelper.setBooleanPref("smatouch", key, Boolean.valueOf(flag), ctx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null fields become the text null; a null notice gives an empty string.
     */
    public static String serializeNotice(NoticeData data) {
        String s = "";
        if (data != null) {
            s += data.getCategory() + ";";
            s += data.getUserId() + ";";
            s += data.getCode() + ";";
            s += data.getDisplayType() + ";";
            s += data.getStartTime() + ";";
            s += data.getEndTime() + ";";
            s += data.getRepeatPeriod() + ";";
            s += data.getContent();
        }
        return s;
    }

    /**
     * Handles display type 05. It throws ClassCastException unless context is a SmaTouchActivity,
     * and otherwise posts an EmptyUiRunnable to the UI thread.
     */
    private void updateActivity(NoticeData data, StringTriple cardDetails) {
        if (data != null) {
            activity = (SmaTouchActivity) context;
            activity.runOnUiThread(new EmptyUiRunnable(this));
        }
    }

    /**
     * NoticeHandler calls this for type 01 and passes the whole array.
     */
    void showDialogNotice(String[] strs) {
        if (strs != null) {
            try {
                NoticeDialog noticeDialog = new NoticeDialog(context, strs);
                noticeDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles display type 08 with no period check. Unlike the other show methods it rethrows, so
     * the error reaches showNotice's caller.
     */
    private void showErrorNotice(NoticeData data) {
        if (data != null) {
            try {
                AdExitDialog adExitDialog = new AdExitDialog(context, data);
                adExitDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Handles display types 06 and 07: opens an AdDialog only inside the period.
     */
    private void showCardNotice(NoticeData data, StringTriple cardDetails) {
        try {
            if (data == null) return;
            boolean shouldShow = isWithinPeriod(context, data);
            if (shouldShow) {
                AdDialog adDialog = new AdDialog(context, data, cardDetails);
                adDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slot 3, the parsed button text, must be an integer and becomes the UpdateDialog type.
     * Otherwise the error is printed and no dialog opens.
     */
    void showButtonNotice(String[] strs) {
        if (strs != null) {
            try {
                Integer type = Integer.parseInt(strs[3]);
                UpdateDialog updateDialog = new UpdateDialog(context, strs[1], strs[2], type);
                updateDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An absent notice_exit reads as an empty string, so every field of the result is null.
     */
    public NoticeData loadExitNotice(Context ctx) {
        NoticeData data = new NoticeData();
        String s = PrefsHelper.getStringPref("smatouch", "notice_exit", ctx);
        try {
            data = parseNotice(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 99 gives period_none, 1 gives period_day, 7 gives period_week and 0 gives null. Any other
     * value, for example 3, gives the number followed by period_days.
     */
    public String formatPeriod(int period, Context ctx) {
        String label = null;
        switch (period) {
            default:
                label = period + ctx.getString(R.string.period_days);
                break;
            case 99:
                label = ctx.getString(R.string.period_none);
                break;
            case 1:
                label = ctx.getString(R.string.period_day);
                break;
            case 7:
                label = ctx.getString(R.string.period_week);
                break;
            case 0:
                label = null;
                break;
        }
        return label;
    }

    /**
     * A null notice throws before the try. A null display type or category throws inside the try
     * and is rethrown.
     */
    public void showNotice(Context ctx, NoticeData noticedata, StringTriple cardDetails) throws InterruptedException {
        AppLog.logWarning("Notice", "show() called..");
        context = ctx;
        String displayType = noticedata.getDisplayType();
        String category = noticedata.getCategory();
        try {
            // Category 02 and 03 notices, except type 05, show only once. If the flag is already
            // set the call returns here; otherwise the flag is set to true before the display
            // branches.
            if (!displayType.equals("05") && (category.equals("02") || category.equals("03"))) {
                boolean noticeDismissed = wasNoticeDismissed(noticedata);
                if (noticeDismissed) return;
                markNoticeShown(noticedata, true, context);
            }
            // Types 00 to 02 are parsed on a worker thread. Together with the sleep after the
            // branches, this blocks the caller for at least 100 ms.
            if (displayType.equals("00") || displayType.equals("01") || displayType.equals("02")) {
                Thread noticeFetchThread = new Thread(new NoticeFetchRunnable(this, displayType, noticedata));
                noticeFetchThread.start();
                Thread.sleep(50L);
            } else if (displayType.equals("03")) {
                showPopupNotice(noticedata, cardDetails);
            } else if (displayType.equals("04")) {
                showPopupNotice(noticedata, cardDetails);
            } else if (displayType.equals("05")) {
                updateActivity(noticedata, cardDetails);
            } else if (displayType.equals("06")) {
                showCardNotice(noticedata, cardDetails);
            } else if (displayType.equals("07")) {
                showCardNotice(noticedata, cardDetails);
            } else if (displayType.equals("08")) {
                showErrorNotice(noticedata);
            }
            // Unknown display types show nothing but still sleep here.
            Thread.sleep(50L);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A category 02 notice matches when cardDetails' first value equals its trimmed user id. A
     * category 03 notice needs the 26-character cardId described below. Any exception, including
     * InterruptedException from showNotice, ends the loop.
     */
    public void showMatchingCards(StringTriple cardDetails, String cardId, Context ctx) {
        Set<String> noticeCards = PrefsHelper.getStringSetPref("smatouch", "notice_card", ctx);
        if (noticeCards == null) return;
        try {
            for (String next : noticeCards) {
                NoticeData data = parseNotice(next);
                String category = data.getCategory();
                if (category.equals("02") && cardDetails.getFirst().equals(data.getUserId().trim())) {
                    showNotice(ctx, data, cardDetails);
                }
                // cardId holds a 16-character card part followed by the 10-character notice code
                if (category.equals("03") && cardId != null && cardId.trim().length() == 26
                        && cardDetails.getSecond().equals(cardId.substring(0, 16))
                        && cardId.substring(16, 26).equals(data.getCode())) {
                    showNotice(ctx, data, cardDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The times are yyyyMMddHH strings. Calendar counts months from 0, so each month is passed to
     * Calendar.set less one. The window is inclusive at both ends. A malformed date returns false.
     */
    public boolean isWithinPeriod(Context ctx, NoticeData data) {
        boolean flag = true;
        try {
            String startDate = data.getStartTime();
            String endDate = data.getEndTime();
            String sysDate = PrefsHelper.getStringPref("smatouch", "sysdate", ctx);
            // An absent sysdate reads as an empty string, so substring throws and the catch
            // returns false.
            if (startDate == null || endDate == null || sysDate == null) return false;
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            Calendar sys = Calendar.getInstance();
            start.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(4, 6)) - 1, Integer.parseInt(startDate.substring(6, 8)), Integer.parseInt(startDate.substring(8, 10)), 0, 0);
            end.set(Integer.parseInt(endDate.substring(0, 4)), Integer.parseInt(endDate.substring(4, 6)) - 1, Integer.parseInt(endDate.substring(6, 8)), Integer.parseInt(endDate.substring(8, 10)), 0, 0);
            sys.set(Integer.parseInt(sysDate.substring(0, 4)), Integer.parseInt(sysDate.substring(4, 6)) - 1, Integer.parseInt(sysDate.substring(6, 8)), Integer.parseInt(sysDate.substring(8, 10)), 0, 0);
            if (!sys.before(start) && !sys.after(end)) {
                // Types 00, 01, 02 and 08 show whenever sys is in the window. Other types also
                // check the _chkdt next-show date.
                if (!data.getDisplayType().equals("00") && !data.getDisplayType().equals("01") && !data.getDisplayType().equals("02") && !data.getDisplayType().equals("08")) {
                    String nextShowDate = PrefsHelper.getStringPref("smatouch", data.getCategory() + data.getUserId() + data.getCode() + data.getDisplayType() + "_chkdt", ctx);
                    // 99 and 0 are the markers storeNextShowDate writes, and both keep the notice
                    // hidden from then on. An absent key reads as empty, which means no limit.
                    if (nextShowDate.equals("99") || nextShowDate.equals("0")) return false;
                    boolean noNextShowDate = (nextShowDate == null || nextShowDate.length() == 0);
                    flag = true;
                    if (!noNextShowDate) {
                        Calendar calChk = Calendar.getInstance();
                        calChk.set(Integer.parseInt(nextShowDate.substring(0, 4)), Integer.parseInt(nextShowDate.substring(4, 6)) - 1, Integer.parseInt(nextShowDate.substring(6, 8)), Integer.parseInt(nextShowDate.substring(8, 10)), 0, 0);
                        // At or after the next-show hour, the notice shows again.
                        if (sys.before(calChk)) flag = false;
                    }
                }
                return flag;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the flag that markNoticeShown writes; an absent key reads as false. Uses the context
     * field, which showNotice must have set.
     */
    public boolean wasNoticeDismissed(NoticeData data) {
        String key = "";
        try {
            if (data != null && data.getCode() != null) {
                key = data.getCode() + data.getCategory() + data.getUserId() + data.getDisplayType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return PrefsHelper.getBooleanPref("smatouch", key, context);
    }

    /**
     * Stores under the _chkdt key the next hour the notice may show. For most periods this is
     * sysdate plus that many days; for example, period 7 gives the same hour one week later. For
     * 99 or 0 the marker itself is stored. A null or non-numeric period throws before the try; an
     * unparsable sysdate is printed and nothing is stored.
     */
    public void storeNextShowDate(Context ctx, NoticeData noticedata) {
        String sysdate = PrefsHelper.getStringPref("smatouch", "sysdate", ctx);
        int period = Integer.parseInt(noticedata.getRepeatPeriod().trim());
        String chkDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        Calendar calChk = Calendar.getInstance();
        try {
            if (period != 99 && period != 0) {
                calChk.setTime(sdf.parse(sysdate));
                calChk.add(Calendar.DATE, period);
                chkDate = sdf.format(calChk.getTime());
            } else {
                chkDate = Integer.toString(period);
            }
            PrefsHelper.setStringPref("smatouch", noticedata.getCategory() + noticedata.getUserId() + noticedata.getCode() + noticedata.getDisplayType() + "_chkdt", chkDate, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
