/*
 * Checks WebViewActivity and LinkActivity under zh, with RecordingWebView as the WebView shadow so
 * each posted URL and form body can be read back. page(title) builds WebViewActivity with title
 * extra 1 (notice page) or 2 (help page). Tests then call the view's WebViewClient and
 * WebChromeClient callbacks and the SmaTouchApp JavaScript interface directly. They assert on the
 * posted body, the last loaded URL, started intents, dialogs and the smatouch preferences. The
 * new_bbs_id and read_bbs_id string sets carry notice ids between the page's commands and the main
 * screen's badge.
 */
package gb.co.smavis.st.lt;

import static gb.co.smavis.st.lt.AppTestSupport.idle;
import static gb.co.smavis.st.lt.AppTestSupport.latestDialog;
import static gb.co.smavis.st.lt.AppTestSupport.nextStarted;
import static gb.co.smavis.st.lt.AppTestSupport.text;
import static gb.co.smavis.st.lt.AppTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.android.internal.util.XmlUtils;

import gb.co.smavis.st.lt.utils.PrefsHelper;
import gb.co.smavis.st.lt.view.ConfirmDialog;
import gb.co.smavis.st.lt.view.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh", shadows = RecordingWebView.class)
public class WebPagesTest {
    /**
     * The form body each page posts. RecordingWebView joins it to the URL with '?', and the notice
     * page appends new_notice_num.
     */
    private static final String PARAMS = "app_id=YOUR_APP_ID&language=zh&app_ver=000100";

    /**
     * Sets up the activity and calls idle() before any assertion reads its view.
     */
    private static WebViewActivity page(int title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("title", title);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Calls setMessage on the object registered as SmaTouchApp, as page script would. Messages are
     * ';'-separated: a command, then its arguments. Reflection reaches the bridge without naming
     * its class, and setAccessible allows the call even if that class is not public.
     */
    private static void command(WebView view, String message) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("SmaTouchApp");
        Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
        setMessage.setAccessible(true);
        setMessage.invoke(bridge, message);
        idle();
    }

    @Test
    public void noticePagePostsTheAppParamsAndNewNoticeIds() {
        // HashSet order is not fixed, so either order of the two ids is accepted, each id followed
        // by ';'.
        PrefsHelper.setStringSetPref("smatouch", "new_bbs_id", new HashSet<>(List.of("1001", "1002")),
                RuntimeEnvironment.getApplication());
        WebViewActivity activity = page(1);
        assertEquals(activity.getString(R.string.notice), text(activity, R.id.toolbar_title));
        String posted = RecordingWebView.posted(webView(activity));
        assertTrue(posted, posted.equals("https://app.example:4443/service_020102/lite/guide_notice.jsp?" + PARAMS
                + "&new_notice_num=1001;1002;") || posted.endsWith("&new_notice_num=1002;1001;"));
    }

    @Test
    public void guidePagePostsTheHelpPage() {
        WebViewActivity activity = page(2);
        assertEquals(activity.getString(R.string.guide), text(activity, R.id.toolbar_title));
        // The help page posts only PARAMS, with no notice ids.
        assertEquals("https://app.example:4443/service_020102/lite/guide_help.jsp?" + PARAMS,
                RecordingWebView.posted(webView(activity)));
    }

    @Test
    public void withoutNetworkOrOnLoadErrorTheErrorPageShows() {
        WebView online = webView(page(2));
        // An onReceivedError callback during loading replaces the page with the bundled error
        // page.
        shadowOf(online).getWebViewClient().onReceivedError(online, -2, "host lookup", "https://app.example:4443/");
        assertEquals("file:///android_asset/network_error_zh.html", shadowOf(online).getLastLoadedUrl());

        // With no active network the page posts nothing and loads the error page at once.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WebView offline = webView(page(1));
        assertNull(RecordingWebView.posted(offline));
        assertEquals("file:///android_asset/network_error_zh.html", shadowOf(offline).getLastLoadedUrl());
    }

    @Test
    public void firstPageThatNeverFinishesGivesTheErrorPage() throws Exception {
        WebView view = webView(page(2));
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://app.example:4443/", null);
        // Polls up to 130 times at 100 ms, about 13 seconds, for any loaded URL. The page's
        // timeout after a start with no finish must stay under that for this to pass.
        for (int i = 0; i < 130 && shadowOf(view).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("file:///android_asset/network_error_zh.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void toolbarTurnsTranslucentPastTenPixelsAndBackIconCloses() {
        WebViewActivity activity = page(1);
        // The toolbar colour switches somewhere between a scroll of 5 and 30: translucent navy at
        // 30, solid navy at 5.
        webView(activity).scrollTo(0, 30);
        assertEquals(activity.getColor(R.color.theme_navy_trnsp), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        webView(activity).scrollTo(0, 5);
        assertEquals(activity.getColor(R.color.theme_navy), ((ColorDrawable) activity.toolbar.getBackground()).getColor());

        activity.findViewById(R.id.icon_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpLinksOpenTheBrowserOthersStayInThePage() {
        WebView view = webView(page(1));
        // An http link returns true and starts ACTION_VIEW with it. An https link on the app host
        // starts nothing and is loaded in the view itself.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/a"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a", browser.getDataString());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example:4443/b");
        assertNull(nextStarted());
        assertEquals("https://app.example:4443/b", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageCommandsOpenScreensBrowserAndShare() throws Exception {
        WebView view = webView(page(1));
        // notice_link;url[;title] starts LinkActivity with the url extra, and with the title extra
        // only when a title is given.
        command(view, "notice_link;https://app.example:4443/n/1");
        Intent link = nextStarted();
        assertEquals(LinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://app.example:4443/n/1", link.getStringExtra("url"));
        assertFalse(link.hasExtra("title"));
        command(view, "notice_link;https://app.example:4443/n/2;Fares");
        assertEquals("Fares", nextStarted().getStringExtra("title"));

        // notice_guide and use_guide open WebViewActivity with title 1 and 2, matching the drawer
        // rows.
        command(view, "notice_guide");
        assertEquals(1, nextStarted().getIntExtra("title", 0));
        command(view, "use_guide");
        assertEquals(2, nextStarted().getIntExtra("title", 0));

        command(view, "hyper_link;https://example.com/x");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/x", browser.getDataString());

        // recommend;title;text starts a chooser titled with the first argument, wrapping an intent
        // whose EXTRA_TEXT is the second.
        command(view, "recommend;Share the app;Read your card balance");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share the app", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("Read your card balance",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Neither an empty message nor an unknown command may start anything.
        command(view, "");
        command(view, "unknown;x");
        assertNull(nextStarted());
    }

    /** The string set under this key as a new process loads it from the prefs file. */
    private static Object storedSet(String key) throws Exception {
        // Reads smatouch.xml from disk with XmlUtils instead of through PrefsHelper, so it sees
        // only what has reached the file.
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/smatouch.xml");
        try (InputStream in = new FileInputStream(file)) {
            return XmlUtils.readMapXml(in).get(key);
        }
    }

    @Test
    public void readNoticeCommandMarksItReadAndClearsTheBadgeWhenNoneIsLeft() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.setStringSetPref("smatouch", "new_bbs_id", new HashSet<>(List.of("1001", "1002", "1003")), app);
        WebView view = webView(page(1));
        // Each read_notice_num moves its id from new_bbs_id to read_bbs_id. After 1001 and 1002
        // the sets are {1003} and {1001, 1002}.
        command(view, "read_notice_num;1001");
        command(view, "read_notice_num;1002");
        assertEquals(new HashSet<>(List.of("1003")), storedSet("new_bbs_id"));
        assertEquals(new HashSet<>(List.of("1001", "1002")), storedSet("read_bbs_id"));
        command(view, "read_notice_num;1003");
        // Reading the last id removes the new_bbs_id key entirely, and a main screen launched
        // afterwards hides its badge.
        assertFalse(PrefsHelper.hasStringSet("smatouch", "new_bbs_id", app));

        SmaTouchActivity main = AppTestSupport.launchMain(null, null).get();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.item_new).getVisibility());
    }

    private static JsResult jsResult(boolean[] confirmed) {
        // The one-element array lets the callback hand getResult() back to the test.
        return new JsResult(result -> confirmed[0] = result.getResult());
    }

    @Test
    public void javascriptAlertShowsTheMessageDialog() {
        WebView view = webView(page(1));
        boolean[] confirmed = {false};
        // The alert shows a MessageDialog and confirms at once: confirmed[0] is true without any
        // button press.
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "Saved", jsResult(confirmed));
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals("Saved", text(dialog, R.id.message_txt));
        assertTrue(confirmed[0]);
    }

    @Test
    public void javascriptConfirmPicksDialogByItsParts() {
        WebViewActivity activity = page(1);
        WebView view = webView(activity);
        boolean[] confirmed = {false};

        // A message with no ';' gives a ConfirmDialog with the ok and cancel labels, and OK
        // confirms.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Delete it?", jsResult(confirmed));
        Dialog plain = latestDialog();
        assertTrue(plain instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.ok), text(plain, R.id.ok_btn));
        assertEquals(activity.getString(R.string.cancel), text(plain, R.id.cancel_btn));
        touch(plain.findViewById(R.id.ok_btn));
        assertTrue(confirmed[0]);

        // "Done;Close", a message plus one label, gives a MessageDialog whose only button reads
        // Close.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Done;Close", jsResult(confirmed));
        Dialog single = latestDialog();
        assertTrue(single instanceof MessageDialog);
        assertEquals("Close", text(single, R.id.ok_btn));

        JsResult leave = jsResult(confirmed);
        // A message plus two labels gives a two-button dialog with those labels. Its cancel button
        // cancels the JsResult and dismisses the dialog.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "Leave?;Yes;No", leave);
        Dialog custom = latestDialog();
        assertEquals("Yes", text(custom, R.id.ok_btn));
        assertEquals("No", text(custom, R.id.cancel_btn));
        touch(custom.findViewById(R.id.cancel_btn));
        assertTrue(shadowOf(leave).wasCancelled());
        assertFalse(custom.isShowing());

        JsResult tooMany = jsResult(confirmed);
        // Four parts fits no dialog form, so the result is cancelled at once.
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "a;b;c;d", tooMany);
        assertTrue(shadowOf(tooMany).wasCancelled());
    }

    @Test
    public void linkScreenLoadsItsUrlKeepsLinksInsideAndShowsTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkActivity.class)
                .putExtra("url", "https://app.example:4443/n/1").putExtra("title", "Fares");
        LinkActivity titled = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        WebView view = webView(titled);
        // LinkActivity posts PARAMS to the URL from its url extra.
        assertEquals("https://app.example:4443/n/1?" + PARAMS, RecordingWebView.posted(view));
        assertEquals("Fares", text(titled, R.id.toolbar_title));
        assertEquals(View.VISIBLE, titled.findViewById(R.id.toolbar).getVisibility());
        // Unlike WebViewActivity, an http link stays inside: no intent starts and the view loads
        // it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/a");
        assertNull(nextStarted());
        assertEquals("http://example.com/a", shadowOf(view).getLastLoadedUrl());
        titled.findViewById(R.id.icon_back).performClick();
        assertTrue(titled.isFinishing());

        intent.removeExtra("title");
        LinkActivity untitled = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        // Without a title extra the toolbar is GONE, so it takes no space.
        assertEquals(View.GONE, untitled.findViewById(R.id.toolbar).getVisibility());
    }
}
