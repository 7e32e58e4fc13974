/*
 * Drives SmaTouchActivity through AppTestSupport's launch, tap and touch helpers and checks what
 * the screen shows: the empty card view, the exit dialog for non-Chinese locales, the NFC prompt
 * and buttons for each launch argument, the drawer rows and the intents they start, the notice
 * badge, and the record panel that pins the card title. Each test launches its own activity. State
 * that outlives one launch sits in the smatouch preferences (checked_nfc, new_bbs_id) and in
 * Robolectric's latest dialog and started-intent records. Drawer rows are addressed by fixed child
 * indices, so adding or reordering drawer rows means changing the constants.
 */
package gb.co.smavis.st.lt;

import static gb.co.smavis.st.lt.AppTestSupport.latestDialog;
import static gb.co.smavis.st.lt.AppTestSupport.launchMain;
import static gb.co.smavis.st.lt.AppTestSupport.nextStarted;
import static gb.co.smavis.st.lt.AppTestSupport.tap;
import static gb.co.smavis.st.lt.AppTestSupport.text;
import static gb.co.smavis.st.lt.AppTestSupport.tmoneyCard;
import static gb.co.smavis.st.lt.AppTestSupport.touch;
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
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gb.co.smavis.st.lt.utils.PrefsHelper;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MainScreenTest {

    /**
     * Child indices in the drawer ListView. getChildAt counts laid-out rows, not adapter items, so
     * these match only while the list is scrolled to its top.
     */
    private static final int HEADER = 0, HOME = 1, NOTICE = 2, GUIDE = 3, NFC = 4;

    /**
     * Returns the laid-out child at this index. A scrolled list shifts which row comes back.
     */
    private static View row(SmaTouchActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.main_nav_list)).getChildAt(position);
    }

    private static int visibility(SmaTouchActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The state with no card read: the tag prompt circle is visible, the balance circle is
     * INVISIBLE rather than GONE, and every listed text is empty. Used both right after launch and
     * after a read card has been cleared.
     */
    private static void assertCardViewEmpty(SmaTouchActivity activity) {
        assertEquals(View.VISIBLE, visibility(activity, R.id.circle_tagcard_layout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.circle_cardbal_layout));
        for (int id : new int[]{R.id.card_no_txt, R.id.card_name_txt, R.id.card_balane_txt, R.id.circle_card_no_txt,
                R.id.type0, R.id.amount0, R.id.balance0}) {
            assertEquals("", text(activity, id));
        }
    }

    @Test
    public void chineseLocaleShowsTitleAndTagPrompt() {
        SmaTouchActivity activity = launchMain().get();
        assertEquals(activity.getString(R.string.app_name), text(activity, R.id.toolbar_title));
        assertCardViewEmpty(activity);
        // A null latest dialog shows that under zh, with launchMain's default setup, neither the
        // locale dialog nor an NFC prompt appears.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(qualifiers = "en")
    public void otherLocaleShowsChineseOnlyDialogThatExitsAndRefusesCards() {
        ActivityController<SmaTouchActivity> controller = launchMain();
        Dialog dialog = latestDialog();
        assertEquals(controller.get().getString(R.string.supported_chinese), text(dialog, R.id.message_txt));
        assertEquals(controller.get().getString(R.string.exit), text(dialog, R.id.ok_btn));

        // A card tapped while the dialog is up must still leave the card view empty, so cards are
        // refused in this locale, not just hidden behind the dialog.
        tap(controller, tmoneyCard());
        assertCardViewEmpty(controller.get());

        // The button finishes the activity rather than only dismissing the dialog.
        touch(dialog.findViewById(R.id.ok_btn));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noAdapterWarnsAndOffersNfcButton() {
        // With launchMain(null, null) the screen toasts nfc_unsupported and shows the NFC button
        // in place of the guide button. The guide button is INVISIBLE, not GONE.
        SmaTouchActivity activity = launchMain(null, null).get();
        assertEquals(activity.getString(R.string.nfc_unsupported), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, R.id.nfc_btn));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.guide_btn));
    }

    @Test
    public void adapterOffPromptOpensSettingsOnceAndRowReadsOff() {
        ActivityController<SmaTouchActivity> controller = launchMain(false, null);
        SmaTouchActivity activity = controller.get();
        // findViewById returns the first view carrying item_txt, so another view with this id
        // placed earlier in the hierarchy would change what this checks.
        assertEquals(activity.getString(R.string.turn_off), text(activity, R.id.item_txt));
        Dialog prompt = latestDialog();
        assertEquals(activity.getString(R.string.nfc_off), text(prompt, R.id.message_txt));
        assertEquals(activity.getString(R.string.set_nfc), text(prompt, R.id.ok_btn));
        assertEquals(activity.getString(R.string.later), text(prompt, R.id.cancel_btn));

        touch(prompt.findViewById(R.id.ok_btn));
        assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted().getAction());

        // Pausing and resuming stands for coming back from settings. The latest dialog is still
        // the old prompt and it is not showing, so resume builds no second prompt.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == prompt && !prompt.isShowing());
    }

    @Test
    public void adapterOffPromptLaterOpensNothingAndIsNotShownAgain() {
        ActivityController<SmaTouchActivity> controller = launchMain(false, null);
        Dialog prompt = latestDialog();
        touch(prompt.findViewById(R.id.cancel_btn));
        assertFalse(prompt.isShowing());
        assertNull(nextStarted());
        // Choosing later stores checked_nfc as true in smatouch. After pause and resume, no new
        // dialog replaces the old prompt.
        assertTrue(PrefsHelper.getBooleanPref("smatouch", "checked_nfc", controller.get()));

        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    @Test
    public void adapterOnShowsGuideButtonAndRowReadsOn() {
        SmaTouchActivity activity = launchMain(true, null).get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.guide_btn));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.nfc_btn));
        assertEquals(activity.getString(R.string.turn_on), text(activity, R.id.item_txt));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The toolbar's navigation button, the one a user taps to open the drawer. */
    private static View navigationButton(SmaTouchActivity activity) {
        // Fails here if the toolbar has no navigation icon, before any child is searched.
        assertNotNull(activity.toolbar.getNavigationIcon());
        // Takes the toolbar's first ImageButton child. An ImageButton added to the toolbar ahead
        // of it would be returned instead.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) return activity.toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void navigationButtonTogglesDrawerAndHeaderIconClosesIt() {
        SmaTouchActivity activity = launchMain().get();
        View drawer = activity.findViewById(R.id.main_nav_list);
        // The drawer list switches between INVISIBLE and VISIBLE on each press. The header row's
        // icon also closes it.
        assertEquals(View.INVISIBLE, drawer.getVisibility());
        navigationButton(activity).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        navigationButton(activity).performClick();
        assertEquals(View.INVISIBLE, drawer.getVisibility());

        navigationButton(activity).performClick();
        row(activity, HEADER).findViewById(R.id.header_icon).performClick();
        assertEquals(View.INVISIBLE, drawer.getVisibility());
    }

    /**
     * Opens the drawer, idles, then touches the row so that it has been laid out. It checks the
     * drawer closed and returns the started intent, which is null for a row that starts nothing,
     * such as HOME after a read.
     */
    private static Intent openRow(SmaTouchActivity activity, int position) {
        navigationButton(activity).performClick();
        AppTestSupport.idle();
        touch(row(activity, position));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.main_nav_list));
        return nextStarted();
    }

    @Test
    @Config(qualifiers = "zh-w640dp-h220dp")
    public void shortDrawerScrollsPastHomeRowAndBackKeepingItsRows() {
        SmaTouchActivity activity = launchMain().get();
        navigationButton(activity).performClick();
        AppTestSupport.idle();
        ListView list = activity.findViewById(R.id.main_nav_list);
        list.scrollListBy(120);
        list.scrollListBy(-120);
        AppTestSupport.idle();
        assertEquals(0, list.getFirstVisiblePosition());
        String[] titles = {activity.getString(R.string.home), activity.getString(R.string.notice),
                activity.getString(R.string.guide), activity.getString(R.string.set_nfc)};
        for (int i = 0; i < titles.length; i++) {
            // HOME + i walks positions 1 to 4, expecting the home, notice, guide and set_nfc
            // titles in that order.
            assertEquals(titles[i], ((TextView) row(activity, HOME + i).findViewById(R.id.item_title)).getText().toString());
        }
        touch(row(activity, HOME));
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndCloseTheDrawer() {
        ActivityController<SmaTouchActivity> controller = launchMain();
        SmaTouchActivity activity = controller.get();

        Intent notice = openRow(activity, NOTICE);
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        // The notice row sends title extra 1 and the guide row title extra 2. WebPagesTest shows
        // that 1 opens the notice page and 2 the help page.
        assertEquals(1, notice.getIntExtra("title", 0));
        Intent guide = openRow(activity, GUIDE);
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("title", 0));
        assertEquals(Settings.ACTION_NFC_SETTINGS, openRow(activity, NFC).getAction());

        tap(controller, tmoneyCard());
        assertEquals(View.VISIBLE, visibility(activity, R.id.circle_cardbal_layout));
        // With a card shown, the HOME row starts nothing and returns the screen to the empty card
        // state.
        assertNull(openRow(activity, HOME));
        assertCardViewEmpty(activity);
    }

    @Test
    public void mainButtonsOpenGuideAndNfcSettings() {
        SmaTouchActivity activity = launchMain().get();
        activity.findViewById(R.id.guide_btn).performClick();
        Intent guide = nextStarted();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(2, guide.getIntExtra("title", 0));
        activity.findViewById(R.id.nfc_btn).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void noticeBadgeShowsOnlyWhileNewIdsAreStored() {
        // The active network is cleared before launch, so this badge check runs offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PrefsHelper.setStringSetPref("smatouch", "new_bbs_id", new HashSet<>(Collections.singleton("7")),
                RuntimeEnvironment.getApplication());
        ActivityController<SmaTouchActivity> controller = launchMain();
        SmaTouchActivity activity = controller.get();
        // A one-id new_bbs_id set shows item_new. After the key is removed, pause and resume hide
        // it, so the badge is re-read on resume, not only at create.
        assertEquals(View.VISIBLE, visibility(activity, R.id.item_new));

        PrefsHelper.removePref("smatouch", "new_bbs_id", activity);
        controller.pause().resume();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.item_new));
    }

    @Test
    public void recordsExpandAndPinTitleThenTitleTapClearsCard() {
        ActivityController<SmaTouchActivity> controller = launchMain();
        SmaTouchActivity activity = controller.get();
        tap(controller, tmoneyCard());
        LinearLayout title = activity.findViewById(R.id.card_title_layout);
        // Right after a read, the title layout is 0 high and the record panel is hidden.
        assertEquals(0, title.getLayoutParams().height);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.record_hide_layout));

        // show_record_btn reveals the records, hides the button row and sets the title layout to
        // the toolbar's height. The positive-height check keeps that equality from passing with
        // both at 0.
        activity.findViewById(R.id.show_record_btn).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.record_hide_layout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.record_button_layout));
        assertTrue(activity.toolbar.getHeight() > 0);
        assertEquals(activity.toolbar.getHeight(), title.getLayoutParams().height);

        // Tapping the toolbar title clears the read card.
        activity.findViewById(R.id.toolbar_title).performClick();
        assertCardViewEmpty(activity);

        tap(controller, tmoneyCard());
        assertEquals(View.INVISIBLE, visibility(activity, R.id.record_hide_layout));
        // Calling onScrollChanged directly with scroll values 30 and 20 also opens the records and
        // pins the title, without the button.
        activity.onScrollChanged(activity.scrollView, 0, 30, 0, 20);
        assertEquals(View.VISIBLE, visibility(activity, R.id.record_hide_layout));
        assertEquals(activity.toolbar.getHeight(), title.getLayoutParams().height);
    }
}
