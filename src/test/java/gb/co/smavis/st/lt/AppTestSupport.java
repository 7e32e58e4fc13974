/*
 * Gathers the steps the Robolectric tests share: starting SmaTouchActivity with a chosen NFC
 * state, building tags and tag intents, tapping cards, touching views, draining the main looper
 * and polling conditions. Most helpers end by idling the main looper, so posted work has run
 * before the test asserts. A card is tapped by first placing it with StandInCard.place and then
 * delivering a tag intent, so the activity reads whichever card was placed last.
 */
package gb.co.smavis.st.lt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import gb.co.smavis.st.lt.host.StandInCard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: launching the main screen, tags, touches and waiting. */
final class AppTestSupport {
    /**
     * Tech codes the tag helper understands; the same numbers go into the mock tag's tech list.
     */
    static final int NFC_A = 1, NFC_B = 2, ISO_DEP = 3;

    private AppTestSupport() {
    }

    /** nfc: null for no adapter, else whether it is on. */
    static ActivityController<SmaTouchActivity> launchMain(Boolean nfc, Intent intent) {
        // With null nothing is set up, so the device has no NFC feature. Otherwise the feature is
        // declared and the default adapter is switched on or off.
        if (nfc != null) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfc);
        }
        // setup runs create, start and resume; idle then runs what those steps posted.
        ActivityController<SmaTouchActivity> controller = Robolectric.buildActivity(SmaTouchActivity.class, intent).setup();
        idle();
        return controller;
    }

    static ActivityController<SmaTouchActivity> launchMain() {
        return launchMain(true, null);
    }

    /** A T-money card with twelve records, the second a load. */
    static StandInCard tmoneyCard() {
        StandInCard card = new StandInCard(StandInCard.Kind.TMONEY, "08", "1010010012345678", 1234567);
        // Record i has amount 1250 + i and balance 1234567 + 1250 * i, so record 0 is 1,250 at
        // 1,234,567 and record 1 is 1,251 at 1,235,817. Every record except index 1 has type "01".
        for (int i = 0; i < 12; i++) card.record(i == 1 ? "02" : "01", 1250 + i, 1234567 + 1250 * i);
        return card;
    }

    /** Taps the card on a running main screen, over NfcA and IsoDep. */
    static void tap(ActivityController<SmaTouchActivity> controller, StandInCard card) {
        // The card is placed before the intent is sent, since the read can start as soon as the
        // intent is handled.
        StandInCard.place(card);
        controller.newIntent(tagIntent(tag(NFC_A, ISO_DEP)));
        idle();
    }

    static Tag tag(int... techs) {
        // Each tech gets its own extras bundle at the same index, and IsoDep gets an empty one.
        // The NfcA and NfcB entries fill the keys those tech classes read from a tag.
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            if (techs[i] == NFC_A) {
                extras[i].putShort("sak", (short) 0x20);
                extras[i].putByteArray("atqa", new byte[]{4, 0});
            } else if (techs[i] == NFC_B) {
                extras[i].putByteArray("appdata", new byte[4]);
                extras[i].putByteArray("protinfo", new byte[3]);
            }
        }
        // Every tag gets the same id bytes, so tags differ only by their techs.
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, techs, extras, 1);
    }

    static Intent tagIntent(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and the main looper run until the condition holds or 5 s pass. */
    static boolean waitFor(BooleanSupplier condition) {
        // 100 rounds with a 50 ms sleep give about five seconds. The condition is checked after
        // each idle, so one that already holds returns true without sleeping.
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on. Later sleeps then throw at
                // once, so the remaining rounds pass quickly instead of ending the wait.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Taps the view once it is laid out, as a user sees it. */
    static void touch(View view) {
        // The first idle lets pending layout and posted work run so the view takes the events; the
        // second runs what the click posted.
        idle();
        // A down and then an up at (1,1), inside the view, make a click; an up outside the view
        // would not count as one.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown yet.
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        // Both text overloads expect the id to exist and to be a TextView; otherwise they throw.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        // Each call takes the next started activity off the queue, so a second call gives null
        // when only one was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
