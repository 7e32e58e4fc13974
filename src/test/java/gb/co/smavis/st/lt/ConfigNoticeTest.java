/*
 * Checks how SmaTouchActivity uses the config that a StandInConfigServer returns. It covers the
 * version, server hour and notice ids stored in the "smatouch" preferences, the new-notice badge,
 * and the dialog each notice type opens. Each test sets the server's version, notice board ids and
 * notices. start() then launches the screen and waits until the server hour is stored, the sign
 * that the config arrived. Relaunches after ShadowDialog.reset show what a later start displays,
 * given preferences kept from earlier in the same test.
 */
package gb.co.smavis.st.lt;

import static gb.co.smavis.st.lt.AppTestSupport.launchMain;
import static gb.co.smavis.st.lt.AppTestSupport.nextStarted;
import static gb.co.smavis.st.lt.AppTestSupport.tap;
import static gb.co.smavis.st.lt.AppTestSupport.text;
import static gb.co.smavis.st.lt.AppTestSupport.touch;
import static gb.co.smavis.st.lt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import gb.co.smavis.st.lt.host.StandInCard;
import gb.co.smavis.st.lt.host.StandInConfigServer;
import gb.co.smavis.st.lt.host.StandInConfigServer.Notice;
import gb.co.smavis.st.lt.utils.PrefsHelper;
import gb.co.smavis.st.lt.view.AdDialog;
import gb.co.smavis.st.lt.view.AdExitDialog;
import gb.co.smavis.st.lt.view.HalfAdDialog;
import gb.co.smavis.st.lt.view.NoticeAlertDialog;
import gb.co.smavis.st.lt.view.NoticeDialog;
import gb.co.smavis.st.lt.view.UpdateDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * RecordingWebView stands in for WebView, so tests can read back with posted what each dialog's
 * web view was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh", shadows = RecordingWebView.class)
public class ConfigNoticeTest {
    /**
     * One day in milliseconds, used to build notice hours that hold now.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh server and no
     * notices carry over.
     */
    private StandInConfigServer server = new StandInConfigServer();
    private ActivityController<SmaTouchActivity> controller;

    @After
    public void stopServer() {
        server.stop();
        StandInCard.place(null);
    }

    /**
     * Formats the local time, shifted by offsetMillis, to the hour as yyyyMMddHH, the form that
     * notice hours and sysdate use.
     */
    private static String hour(long offsetMillis) {
        return new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /** A notice of this category and display type whose hours hold now. */
    private static Notice notice(String category, String info, String id, String view, String term) {
        // Starts one day back and ends one day ahead, so the notice is current at any test time.
        // The four-argument form uses "ALL" as the info.
        return new Notice(category, info, id, view, hour(-DAY), hour(DAY), term);
    }

    private static Notice notice(String category, String id, String view, String term) {
        return notice(category, "ALL", id, view, term);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the main screen with the server up and waits until its config has been stored. */
    private SmaTouchActivity start() throws Exception {
        server.start();
        controller = launchMain();
        // An empty sysdate means no config yet; the wait polls because the config arrives off the
        // main thread.
        assertTrue("no config", waitFor(() -> !PrefsHelper.getStringPref("smatouch", "sysdate", app()).isEmpty()));
        return controller.get();
    }

    private static List<Dialog> shown() {
        return ShadowDialog.getShownDialogs();
    }

    /**
     * Gives the first shown dialog that is an instance of type, or null if there is none.
     */
    private static <T extends Dialog> T shownOf(Class<T> type) {
        for (Dialog dialog : shown()) {
            if (type.isInstance(dialog)) return type.cast(dialog);
        }
        return null;
    }

    @Test
    public void configStoresVersionAndDateAndNewNoticeIdsGiveBadge() throws Exception {
        // appVersion sets the version stored as new_app_ver, and each bbsNotice adds a notice
        // board id.
        server.appVersion("000200").bbsNotice("1001").bbsNotice("1002");
        SmaTouchActivity activity = start();
        assertEquals("000200", PrefsHelper.getStringPref("smatouch", "new_app_ver", app()));
        assertEquals(hour(0), PrefsHelper.getStringPref("smatouch", "sysdate", app()));
        // Neither id is in read_bbs_id, so both count as new and the item_new badge becomes
        // visible.
        assertEquals(new HashSet<>(List.of("1001", "1002")), PrefsHelper.getStringSetPref("smatouch", "new_bbs_id", app()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_new).getVisibility());
    }

    @Test
    public void noticeIdsAlreadyReadGiveNoBadge() throws Exception {
        // Marking 1001 read before start means the only served id is not new, so no new_bbs_id set
        // is stored and the badge stays invisible.
        PrefsHelper.setStringSetPref("smatouch", "read_bbs_id", new HashSet<>(Collections.singleton("1001")), app());
        server.bbsNotice("1001");
        SmaTouchActivity activity = start();
        assertFalse(PrefsHelper.hasStringSet("smatouch", "new_bbs_id", app()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_new).getVisibility());
    }

    @Test
    public void alertAndTitledNoticesShowTheirDocuments() throws Exception {
        // The arguments are category, id, display type and term. Display type "00" opens a
        // NoticeAlertDialog that shows only the message, so "Ignored" never appears. "01" opens a
        // NoticeDialog with a title and content taken from the document.
        server.notice(notice("00", "N00", "00", "0").document("Ignored", "Service paused tonight", "1"))
                .notice(notice("00", "N01", "01", "0").document("New fares", "Fares change on Monday", "1"));
        start();
        // The documents are fetched in the background, so the dialogs appear only after a further
        // wait.
        assertTrue(waitFor(() -> shownOf(NoticeAlertDialog.class) != null && shownOf(NoticeDialog.class) != null));
        assertEquals("Service paused tonight", text(shownOf(NoticeAlertDialog.class), R.id.message_txt));
        NoticeDialog titled = shownOf(NoticeDialog.class);
        assertEquals("New fares", text(titled, R.id.title_txt));
        assertEquals("Fares change on Monday", text(titled, R.id.content_txt));
    }

    @Test
    public void updateNoticeOpensMarketThenNextResumeExits() throws Exception {
        // Display type "02" is an update notice. It shows here because the server's version 000200
        // is above the app's 000100, the value seen as app_ver in the web notice URLs.
        server.appVersion("000200").notice(notice("00", "U1", "02", "0").document("Update", "Version 2 is out", "1"));
        SmaTouchActivity activity = start();
        assertTrue(waitFor(() -> shownOf(UpdateDialog.class) != null));
        UpdateDialog update = shownOf(UpdateDialog.class);
        // Button value "1" labels cancel as later; value "2" in the next test labels it exit.
        assertEquals(activity.getString(R.string.later), text(update, R.id.cancel_btn));

        View ok = update.findViewById(R.id.ok_btn);
        // An up outside the view is not a click, so nothing is started and the dialog stays open.
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
        assertNull(nextStarted());
        assertTrue(update.isShowing());

        // A full touch starts exactly one view intent and closes the dialog.
        touch(ok);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertNull(nextStarted());
        assertFalse(update.isShowing());
        assertFalse(activity.isFinishing());
        // The activity finishes on the next resume, after returning from the view intent.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNoticeCancelReadsLaterOrExitByItsButton() throws Exception {
        server.appVersion("000200").notice(notice("00", "U2", "02", "0").document("Update", "Required", "2"));
        SmaTouchActivity activity = start();
        assertTrue(waitFor(() -> shownOf(UpdateDialog.class) != null));
        UpdateDialog update = shownOf(UpdateDialog.class);
        assertEquals(activity.getString(R.string.exit), text(update, R.id.cancel_btn));
        // With the exit label, cancel finishes the activity at once.
        touch(update.findViewById(R.id.cancel_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNoticeIsSkippedWhenTheAppIsCurrent() throws Exception {
        // Server version 000100 equals the app's, so the update notice is dropped. The alert
        // notice N1 shows that notices have been processed.
        server.appVersion("000100").notice(notice("00", "U3", "02", "0").document("Update", "Version 1", "1"))
                .notice(notice("00", "N1", "00", "0").document("", "Marker", "1"));
        start();
        assertTrue(waitFor(() -> shownOf(NoticeAlertDialog.class) != null));
        assertEquals(null, shownOf(UpdateDialog.class));
    }

    @Test
    public void webNoticesLoadTheirUrlWithTheAppParamsAndHideForTheirPeriod() throws Exception {
        // Display type "03" opens a HalfAdDialog and "06" an AdDialog. Term "1" is labelled as a
        // day and "99" as none.
        Notice half = notice("00", "W03", "03", "1");
        Notice full = notice("00", "W06", "06", "99");
        server.notice(half).notice(full);
        SmaTouchActivity activity = start();
        HalfAdDialog halfDialog = shownOf(HalfAdDialog.class);
        AdDialog fullDialog = shownOf(AdDialog.class);
        assertNotNull(halfDialog);
        assertNotNull(fullDialog);
        // The loaded address is the notice's url plus the app_id, language and app_ver parameters.
        assertEquals(half.url() + "?app_id=YOUR_APP_ID&language=zh&app_ver=000100",
                RecordingWebView.posted((WebView) halfDialog.findViewById(R.id.ad_webview)));
        assertEquals(full.url() + "?app_id=YOUR_APP_ID&language=zh&app_ver=000100",
                RecordingWebView.posted((WebView) fullDialog.findViewById(R.id.ad_webview)));
        assertEquals(activity.getString(R.string.period_day), text(halfDialog, R.id.duration));
        assertEquals(activity.getString(R.string.period_none), text(fullDialog, R.id.duration));

        // The check buttons close the dialogs and hide each notice for its term.
        halfDialog.findViewById(R.id.check_btn).performClick();
        fullDialog.findViewById(R.id.check_btn).performClick();
        assertFalse(halfDialog.isShowing());
        assertFalse(fullDialog.isShowing());

        ShadowDialog.reset();
        controller = launchMain();
        // A condition that never holds makes waitFor run the full five seconds, giving any late
        // dialog time to appear.
        waitFor(() -> false);
        assertEquals(null, shownOf(HalfAdDialog.class));
        assertEquals(null, shownOf(AdDialog.class));
    }

    /** Starts the main screen again with the server's clock at this hour and gives what it shows. */
    private List<Dialog> restartAt(String hour) {
        // reset clears the dialog list, so only this start's dialogs are returned. The wait is for
        // sysdate to equal this hour, since an older value is already stored.
        ShadowDialog.reset();
        server.clock(hour);
        controller = launchMain();
        assertTrue("no config", waitFor(() -> PrefsHelper.getStringPref("smatouch", "sysdate", app()).equals(hour)));
        return shown();
    }

    @Test
    public void noticeHoursAndDayOffHoldAcrossTheMonthsEnd() throws Exception {
        // At the first server hour only JAN has started; FEB starts in the next month.
        server.clock("2027013110").notice(new Notice("00", "ALL", "FEB", "06", "2027020100", "2027020523", "1"))
                .notice(new Notice("00", "ALL", "JAN", "06", "2027013100", "2027020523", "1"));
        start();
        assertEquals(1, shown().size());
        AdDialog january = shownOf(AdDialog.class);
        assertTrue(RecordingWebView.posted((WebView) january.findViewById(R.id.ad_webview)).contains("/notice/JAN?"));
        // Checking JAN hides it for its one-day term.
        january.findViewById(R.id.check_btn).performClick();

        // Later the same day JAN is still hidden and FEB has not started, so nothing shows. On the
        // next day, past the check's day, both show even though the month has changed.
        assertTrue(restartAt("2027013123").isEmpty());
        assertEquals(2, restartAt("2027020111").size());
    }

    @Test
    public void noticesOutsideTheirHoursOrForAnotherVersionAreNotShown() throws Exception {
        // LATE begins a day from now, so it is not current. Category "01" notices carry an app
        // version as info, and only MINE, for the app's 000100, is shown.
        server.notice(new Notice("00", "ALL", "LATE", "04", hour(DAY), hour(2 * DAY), "1"))
                .notice(new Notice("01", "000099", "OLD", "07", hour(-DAY), hour(DAY), "1"))
                .notice(new Notice("01", "000100", "MINE", "07", hour(-DAY), hour(DAY), "1"));
        start();
        assertEquals(1, shown().size());
        assertTrue(RecordingWebView.posted((WebView) shownOf(AdDialog.class).findViewById(R.id.ad_webview))
                .contains("/notice/MINE?"));
    }

    @Test
    public void cardAndExitNoticesAreStoredNotShown() throws Exception {
        // Category "02" and "03" notices go into the notice_card set and display type "08" into
        // notice_exit, and none of them opens a dialog at start.
        server.notice(notice("02", "ISSUER", "C2", "06", "1")).notice(notice("03", "ALL", "C3", "06", "1"))
                .notice(notice("00", "ALL", "X8", "08", "1"));
        start();
        assertTrue(shown().isEmpty());
        assertEquals(2, PrefsHelper.getStringSetPref("smatouch", "notice_card", app()).size());
        // The exit notice is stored as its fields joined by semicolons: category, info, id,
        // display type and so on.
        assertTrue(PrefsHelper.getStringPref("smatouch", "notice_exit", app()).startsWith("00;ALL;X8;08;"));
    }

    @Test
    public void severalNoticesComeHighestCategoryFirstWithUpdatesLast() throws Exception {
        // Expected order: the category "09" HalfAdDialog, then the category "00" AdDialog, and the
        // update last, even though it was added first.
        server.appVersion("000200").notice(notice("00", "U", "02", "0").document("Update", "Now", "1"))
                .notice(notice("00", "LOW", "06", "1")).notice(notice("09", "HIGH", "04", "1"));
        start();
        assertTrue(waitFor(() -> shown().size() == 3));
        assertTrue(shown().get(0) instanceof HalfAdDialog);
        assertTrue(shown().get(1) instanceof AdDialog);
        assertTrue(shown().get(2) instanceof UpdateDialog);
    }

    @Test
    public void backKeyWarnsThenExitsWithinTwoSeconds() throws Exception {
        // No server is started. The first back press only shows the guide toast, and a second one
        // right after finishes the activity.
        SmaTouchActivity activity = launchMain().get();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_btn_guide), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyShowsStoredExitNoticeWhoseButtonsExitOrClose() throws Exception {
        server.notice(notice("00", "ALL", "X8", "08", "1"));
        SmaTouchActivity activity = start();
        // With an exit notice stored, back opens an AdExitDialog instead of showing the toast.
        activity.onBackPressed();
        AdExitDialog exit = shownOf(AdExitDialog.class);
        assertNotNull(exit);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Cancel closes the dialog and keeps the activity; the next back opens a new dialog, whose
        // exit button finishes the activity.
        touch(exit.findViewById(R.id.cancel_btn));
        assertFalse(exit.isShowing());

        activity.onBackPressed();
        touch(((AdExitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.exit_btn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardNoticeOfTheCardsIssuerShowsOnceWithTheCardParams() throws Exception {
        // Card notices take the issuer code as info, so only the "0F" notice matches the tapped
        // card.
        server.notice(notice("02", "0F", "CARD", "06", "1")).notice(notice("02", "21", "OTHER", "06", "1"));
        start();
        StandInCard upay = new StandInCard(StandInCard.Kind.KS6924, "0F", "1070001234567890", 100).subType("02")
                .record("01", 100, 100);
        tap(controller, upay);
        assertEquals(1, shown().size());
        // The card notice URL adds card_num, idcenter and paytype from the read card to the app
        // parameters.
        assertTrue(RecordingWebView.posted((WebView) shownOf(AdDialog.class).findViewById(R.id.ad_webview))
                .endsWith("/notice/CARD?app_id=YOUR_APP_ID&language=zh&app_ver=000100"
                        + "&card_num=1070001234567890&idcenter=0F&paytype=02"));
        // The shown flag's key is "CARD" followed by category, issuer and display type: "02" +
        // "0F" + "06".
        assertTrue(PrefsHelper.getBooleanPref("smatouch", "CARD020F06", app()));

        // A second tap of the same card adds no dialog, because the flag is already set.
        tap(controller, upay);
        assertEquals(1, shown().size());
    }

    @Test
    public void noNetworkStartsWithoutConfig() throws Exception {
        // With no active network no config is stored, so sysdate stays empty and nothing shows,
        // even though the server is up with a notice.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.bbsNotice("1001").notice(notice("00", "N", "00", "0").document("", "Hello", "1"));
        server.start();
        launchMain();
        waitFor(() -> false);
        assertEquals("", PrefsHelper.getStringPref("smatouch", "sysdate", app()));
        assertTrue(shown().isEmpty());
    }
}
