/*
 * Drives card reads through SmaTouchActivity under the zh qualifier. It checks the card view: the
 * masked number, the card name and balance in both layouts, the record count and rows, and the
 * toasts on failures. Each test places a StandInCard, sends a tag intent and reads the text views.
 * Setup launches the screen with NFC on, and teardown clears the placed card so no test sees
 * another's card. Cards differ by kind, issuer code, number and records, and some replies are
 * overridden to make reads fail.
 */
package gb.co.smavis.st.lt;

import static gb.co.smavis.st.lt.AppTestSupport.ISO_DEP;
import static gb.co.smavis.st.lt.AppTestSupport.NFC_A;
import static gb.co.smavis.st.lt.AppTestSupport.NFC_B;
import static gb.co.smavis.st.lt.AppTestSupport.launchMain;
import static gb.co.smavis.st.lt.AppTestSupport.tag;
import static gb.co.smavis.st.lt.AppTestSupport.tagIntent;
import static gb.co.smavis.st.lt.AppTestSupport.tap;
import static gb.co.smavis.st.lt.AppTestSupport.text;
import static gb.co.smavis.st.lt.AppTestSupport.tmoneyCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import gb.co.smavis.st.lt.app.SmavisApp;
import gb.co.smavis.st.lt.host.StandInCard;
import gb.co.smavis.st.lt.host.StandInCard.Kind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class CardReadTest {
    /**
     * Both fields are replaced in tagThatLaunchesTheScreenIsRead, which starts a second screen.
     */
    private ActivityController<SmaTouchActivity> controller;
    private SmaTouchActivity activity;

    @Before
    public void launch() {
        controller = launchMain();
        activity = controller.get();
    }

    @After
    public void removeCard() {
        // The placed card is static, so without this it would carry into the next test.
        StandInCard.place(null);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /**
     * Index 3 maps to the type9, amount9 and balance9 views, the tenth row. Each row reads as
     * type|amount|balance, and an empty row as "||".
     */
    private String row(int i) {
        int[][] ids = {{R.id.type0, R.id.amount0, R.id.balance0}, {R.id.type1, R.id.amount1, R.id.balance1},
                {R.id.type2, R.id.amount2, R.id.balance2}, {R.id.type9, R.id.amount9, R.id.balance9}};
        return text(activity, ids[i][0]) + "|" + text(activity, ids[i][1]) + "|" + text(activity, ids[i][2]);
    }

    /**
     * The plain and the circle layouts must both show the number and the name, and the balance
     * layout must be visible.
     */
    private void assertCardShown(String number, String name, String balance) {
        assertEquals(number, text(activity, R.id.card_no_txt));
        assertEquals(number, text(activity, R.id.circle_card_no_txt));
        assertEquals(name, text(activity, R.id.card_name_txt));
        assertEquals(name, text(activity, R.id.circle_card_name_txt));
        assertEquals(balance, text(activity, R.id.card_balane_txt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_cardbal_layout).getVisibility());
    }

    /**
     * The state when no card has been read: the tap-card prompt is visible, the balance is hidden
     * but keeps its space, and the lower card layout is gone.
     */
    private void assertNoCardView() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_tagcard_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.circle_cardbal_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.down_card_layout).getVisibility());
    }

    @Test
    public void tmoneyCardShowsNumberNameBalanceAndTenRecords() {
        StandInCard.place(tmoneyCard());
        controller.newIntent(tagIntent(tag(NFC_A, ISO_DEP)));
        // Checked before idle, because the circle animation is set while the intent is handled,
        // before posted work runs.
        assertNotNull(activity.findViewById(R.id.circle_layout).getAnimation());
        AppTestSupport.idle();

        // The number shows in four groups with its last four digits masked, and amounts get
        // thousands separators.
        assertCardShown("1010-0100-1234-****", string(R.string.tmoney), "1,234,567");
        // The card holds twelve records, but only ten are listed.
        assertEquals("Recent 10 records", text(activity, R.id.record_cnt_txt));
        assertEquals("Pay|1,250 won|1,234,567 won", row(0));
        // Record 1 is the load: 1250 + 1 = 1,251 won, at a balance of 1234567 + 1250 = 1,235,817
        // won.
        assertEquals("Load|1,251 won|1,235,817 won", row(1));
        // Row 3 is the tenth row, record 9: 1250 + 9 = 1,259 won, at a balance of 1234567 + 1250 *
        // 9 = 1,245,817 won.
        assertEquals("Pay|1,259 won|1,245,817 won", row(3));
        // The load label is styled text, and its first colour span must be the theme orange.
        Spanned load = (Spanned) ((TextView) activity.findViewById(R.id.type1)).getText();
        ForegroundColorSpan color = load.getSpans(0, load.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.theme_orange), color.getForegroundColor());
    }

    @Test
    public void tagThatLaunchesTheScreenIsRead() {
        ((SmavisApp) activity.getApplication()).setChineseSupported(null); // as in a new process
        StandInCard.place(tmoneyCard());
        // The tag comes in the launching intent, so the card is read during launch rather than
        // through newIntent.
        controller = launchMain(true, tagIntent(tag(NFC_A, ISO_DEP)));
        activity = controller.get();
        assertCardShown("1010-0100-1234-****", string(R.string.tmoney), "1,234,567");
    }

    @Test
    public void cardWithoutRecordsWarnsAndShowsEmptyList() {
        // This card has a balance of 500 and no records.
        tap(controller, new StandInCard(Kind.TMONEY, "08", "1010010012345678", 500));
        assertEquals(string(R.string.rec_none), ShadowToast.getTextOfLatestToast());
        assertCardShown("1010-0100-1234-****", string(R.string.tmoney), "500");
        // The list stays empty, so the first row's three views have no text.
        assertEquals("||", row(0));
    }

    @Test
    public void failedFirstRecordReadShowsNoCard() {
        // The overridden reply to 0x19 makes the first record read fail, and no card is shown.
        tap(controller, tmoneyCard().reply(0x19, "6A82"));
        assertNoCardView();
    }

    @Test
    public void upayCardOverKs6924UsesPassNameAndSkipsFlaggedRecords() {
        // Issuer "0F" with sub type "02" is shown under the toppass name. The record built with
        // skippedRecord is left out, so only two rows are filled.
        tap(controller, new StandInCard(Kind.KS6924, "0F", "1070001234567890", 100000).subType("02")
                .record("11", 1300, 100000).skippedRecord("01", 9999, 99999).record("02", 5000, 101300));

        assertCardShown("1070-0012-3456-****", string(R.string.toppass), "100,000");
        assertEquals("Season ticket ride|1,300 won|100,000 won", row(0));
        assertEquals("Load|5,000 won|101,300 won", row(1));
        assertEquals("||", row(2));
        SmavisApp app = (SmavisApp) activity.getApplication();
        // The read card's issuer and pay type are kept on the application object; they later
        // appear as idcenter and paytype in card notice URLs, as ConfigNoticeTest checks.
        assertEquals("0F", app.getIdCenter());
        assertEquals("02", app.getPayType());
    }

    @Test
    public void railPlusCardOverKs6924UsesItsRecordLabels() {
        // Issuer "21" over the same kind gives the railplus name, and its record type "51" reads
        // as a commuter ticket pay.
        tap(controller, new StandInCard(Kind.KS6924, "21", "2100001234567890", 2000).record("51", 1500, 2000));
        assertCardShown("2100-0012-3456-****", string(R.string.railplus), "2,000");
        assertEquals("Commuter ticket pay|1,500 won|2,000 won", row(0));
    }

    @Test
    public void cashbeeProbeReadsCashbeeRecords() {
        // Here record type "09" is shown as a load.
        tap(controller, new StandInCard(Kind.CASHBEE, "0B", "3000001234567890", 7000).record("09", 10000, 7000));
        assertCardShown("3000-0012-3456-****", string(R.string.cashbee), "7,000");
        assertEquals("Load|10,000 won|7,000 won", row(0));
    }

    @Test
    public void hipassProbeMergesBothLogsNewestFirst() {
        // The rows come out as the log 1 pay, then the log 2 refund, then the log 1 load, so the
        // two logs are merged rather than listed one after the other. Both entries whose last
        // argument is 300 come before the one with 100.
        tap(controller, new StandInCard(Kind.HIPASS, "1122334455667788", "4000001234567890", 30000)
                .logRecord(1, "01", 1100, 30000, 300).logRecord(1, "80", 20000, 31100, 100)
                .logRecord(2, "88", 500, 11100, 300));

        assertCardShown("4000-0012-3456-****", string(R.string.hipass), "30,000");
        assertEquals("Pay|1,100 won|30,000 won", row(0));
        assertEquals("Refund|500 won|11,100 won", row(1));
        assertEquals("Load|20,000 won|31,100 won", row(2));
    }

    @Test
    public void typeBCardIsReadOverNfcBAlone() {
        // The balance comes in two bytes: 0x1194 is 4500.
        StandInCard.place(new StandInCard(Kind.TYPE_B, "08", "5000001234567890", 4500).record("02", 4500, 4500)
                .reply(0x5B, "11949000"));
        // Only NfcB is on the tag, with no IsoDep, and the card is still read.
        controller.newIntent(tagIntent(tag(NFC_B)));
        assertCardShown("5000-0012-3456-****", string(R.string.tmoney), "4,500");
        assertEquals("Load|4,500 won|4,500 won", row(0));
    }

    @Test
    public void unsupportedCardIsRefused() {
        // A card of the UNKNOWN kind gives the unsupported toast and leaves the no-card view.
        tap(controller, new StandInCard(Kind.UNKNOWN, "00", "0000000000000000", 0));
        assertEquals(string(R.string.card_unsupported), ShadowToast.getTextOfLatestToast());
        assertNoCardView();
    }

    @Test
    public void tagWithoutNfcAOrNfcBCantBeRead() {
        StandInCard.place(tmoneyCard());
        // A tag with only IsoDep gives the can't-read toast, even though a readable card is
        // placed.
        controller.newIntent(tagIntent(tag(ISO_DEP)));
        assertEquals(string(R.string.card_cant_read), ShadowToast.getTextOfLatestToast());
        assertNoCardView();
    }

    @Test
    public void replyTooShortToParseIsAReadError() {
        // Replacing the reply to 0x16 with one this short makes parsing fail, which gives the read
        // exception toast.
        tap(controller, tmoneyCard().reply(0x16, "9000"));
        assertEquals(string(R.string.card_read_exception), ShadowToast.getTextOfLatestToast());
        assertNoCardView();
    }

    @Test
    public void failedReadAfterAnotherCardShowsNothingOfThatCard() {
        // A good read is followed by an issuer "05" card, which ends in the no-card view: nothing
        // of the earlier card stays on screen.
        tap(controller, tmoneyCard());
        tap(controller, new StandInCard(Kind.KS6924, "05", "2100001234567890", 2000).record("51", 1500, 2000));
        assertNoCardView();

        // After another good read, an NfcB card whose overridden reply fails gives the unsupported
        // toast and again the no-card view.
        tap(controller, tmoneyCard());
        StandInCard.place(new StandInCard(Kind.TYPE_B, "08", "5000001234567890", 4500).reply(0x16, "6A82"));
        controller.newIntent(tagIntent(tag(NFC_B)));
        assertEquals(string(R.string.card_unsupported), ShadowToast.getTextOfLatestToast());
        assertNoCardView();
    }

    @Test
    public void secondCardReplacesTheFirst() {
        tap(controller, tmoneyCard());
        // The second read replaces every field and the record list. It has one record, so the
        // count reads 1 and row 1 is empty.
        tap(controller, new StandInCard(Kind.CASHBEE, "0B", "3000001234567890", 7000).record("01", 300, 7000));
        assertCardShown("3000-0012-3456-****", string(R.string.cashbee), "7,000");
        assertEquals("Recent 1 records", text(activity, R.id.record_cnt_txt));
        assertEquals("Pay|300 won|7,000 won", row(0));
        assertEquals("||", row(1));
        // Neither read raised a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
