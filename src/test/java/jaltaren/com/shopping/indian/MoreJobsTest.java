/*
 * Robolectric tests that press MoreActivity's buttons and check what each press leaves behind:
 * saved preferences, toasts, field errors, alert text, dialogs and started intents. Each test
 * saves the preferences it needs through Utils before building the activity, so the screen finds
 * them when it sets up. The helpers read an asset the way the screen does, so alert text can be
 * compared exactly. They also read and dismiss the newest alert, and take started intents one at a
 * time. Results that arrive later are awaited with ShopTestSupport.waitFor.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.more.MoreActivity;

/** More jobs, from the More screen, with the shop replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An asset's lines joined without line breaks, as MoreActivity reads it. */
    static String asset(String name) throws Exception {
        // Try-with-resources closes the asset stream even when reading fails; a missing asset
        // throws and fails the test.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app().getAssets().open(name)))) {
            return in.lines().collect(Collectors.joining());
        }
    }

    static String alertMessage(MoreActivity more, int button) {
        more.findViewById(button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the positive button is pressed, because pressing it dismisses
        // the alert.
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    static Intent started(MoreActivity more) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next start in order, or null once none are left.
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void currencyChoiceIsSavedWithItsSymbolAndCode() {
        // The saved CurrencyId decides the spinner's first selection, which the test expects to be
        // "Euro".
        Utils.savePreferenceData(app(), "CurrencyId", "6");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btnCurrency).performClick();
        Spinner currencies = ShadowDialog.getLatestDialog().findViewById(R.id.spnCurrency);
        // The dialog shows before its spinner has data, so the checks wait until an adapter is
        // set.
        waitFor(() -> currencies.getAdapter() != null);
        assertEquals(4, currencies.getCount());
        assertEquals("British Pound", currencies.getItemAtPosition(2));
        assertEquals("Euro", currencies.getSelectedItem());

        // Choosing position 2 ("British Pound") should store id "2", the symbol with a trailing
        // space, and "GBP". The wait is on CurrencyId because the save happens after the selection
        // callback, not inside setSelection.
        currencies.setSelection(2);
        waitFor(() -> Utils.getPreferenceData(app(), "CurrencyId").equals("2"));
        assertEquals("\u00A3 ", Utils.getPreferenceData(app(), "Symbol"));
        assertEquals("GBP", Utils.getPreferenceData(app(), "Code"));
    }

    @Test
    public void suggestionTermsPrivacyContactsRatingCacheAndSwitch() throws Exception {
        // The email gives the suggestion a sender, and the coupon gives the cache clear something
        // to remove.
        Utils.savePreferenceData(app(), "EmailId", "asha@mail.example");
        Utils.savePreferenceData(app(), "CouponCode", "SAVE10");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

        more.findViewById(R.id.btnSuggestion).performClick();
        Dialog suggestion = ShadowDialog.getLatestDialog();
        ((EditText) suggestion.findViewById(R.id.edt_suggestion)).setText("More colours, please");
        suggestion.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());
        assertFalse(suggestion.isShowing());

        assertEquals(asset("terms.html"), alertMessage(more, R.id.btnTerms));
        assertEquals(asset("policy.html"), alertMessage(more, R.id.btnPrivacy));
        // The privacy alert is opened a second time to check that a repeat opening still shows the
        // full text.
        assertEquals(asset("policy.html"), alertMessage(more, R.id.btnPrivacy));

        more.findViewById(R.id.btnCustService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail).performClick();
        // The email button starts a chooser; the mail intent sits in its EXTRA_INTENT, and the
        // scheme-specific part of its data is the address.
        Intent mail = started(more).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@shop.example", mail.getData().getSchemeSpecificPart());
        more.findViewById(R.id.btnCustService).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        assertEquals("tel:+910000000000", started(more).getDataString());

        more.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=" + app().getPackageName(), started(more).getDataString());

        more.findViewById(R.id.btnCache).performClick();
        // Clearing the cache is expected to blank the saved coupon code.
        assertEquals("", Utils.getPreferenceData(app(), "CouponCode"));

        Switch notifications = more.findViewById(R.id.noti_switch);
        // The switch starts checked; one click unchecks it and stores the string "false", not a
        // boolean.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertEquals("false", Utils.getPreferenceData(app(), "notification"));
    }

    @Test
    public void emptySuggestionGetsTheCodesMessageAndIsNotSent() {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btnSuggestion).performClick();
        Dialog suggestion = ShadowDialog.getLatestDialog();
        suggestion.findViewById(R.id.btn_yes).performClick();
        EditText text = suggestion.findViewById(R.id.edt_suggestion);
        assertEquals("Please Enter Suggestion here", text.getError().toString());
        // Letting the looper run 300 ms gives any pending send time to show a toast or close the
        // dialog, so the next two checks mean something.
        ShopTestSupport.settle(300);
        assertTrue(suggestion.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }
}
