/*
 * Tests Default's dialogs and text helpers by starting a real MainActivity through
 * MainActivityTest's helpers. ShadowAlertDialog.getLatestAlertDialog picks the dialog that the
 * start or a button just opened, and idle runs the main-looper work that clicks post before
 * preferences, permission requests or started intents are checked. The rating tests set RateCount
 * before start so that start itself opens the star dialog.
 */
package dk.quadero.babysleep;

import static dk.quadero.babysleep.MainActivityTest.idle;
import static dk.quadero.babysleep.MainActivityTest.preferences;
import static dk.quadero.babysleep.MainActivityTest.start;
import static dk.quadero.babysleep.MainActivityTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultTest {

    @Test
    public void consentOkStoresItAndAsksForPermissions() {
        MainActivity activity = start();
        // On a first start the consent dialog is the latest dialog shown.
        AlertDialog law = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = law.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Copyright ©"));
        // The message holds a URLSpan, and the LinkMovementMethod makes that span react to taps.
        assertEquals("http://www.example.com", ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

        // OK stores the consent as ShowDialogLawAds false and then opens the Permissions dialog.
        law.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(preferences().getBoolean("ShowDialogLawAds", true));
        AlertDialog permissions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions", shadowOf(permissions).getTitle().toString());

        // Its OK both requests the notification permission and opens the battery-optimisation
        // exemption screen for this package.
        permissions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:dk.quadero.babysleep", battery.getDataString());

        // With consent stored, a second start opens no new dialog, so the latest is still the same
        // permissions dialog.
        start();
        assertSame(permissions, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tenthStartShowsStarsAndLowRatingMailsFeedback() {
        // From 9 the start counts to 10, which opens the star dialog and resets the count to 0.
        preferences().edit().putInt("RateCount", 9).commit();
        MainActivity activity = start();
        assertEquals(0, preferences().getInt("RateCount", -1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RatingBar stars = dialog.findViewById(R.id.ratingBar);
        TextView scale = dialog.findViewById(R.id.tvRatingScale);
        TextView positive = dialog.findViewById(R.id.PositiveButton);
        TextView negative = dialog.findViewById(R.id.NegativeButton);
        // The labels follow the rating: 4 gives Great and Rate now, 0 hides the scale and offers
        // No thanks or Later, and 2 gives Bad with Send feedback or Cancel.
        stars.setRating(4);
        assertEquals("Great", scale.getText().toString());
        assertEquals("Rate now", positive.getText().toString());
        stars.setRating(0);
        assertEquals(View.GONE, scale.getVisibility());
        assertEquals("No thanks", positive.getText().toString());
        assertEquals("Later", negative.getText().toString());
        stars.setRating(2);
        assertEquals("Bad", scale.getText().toString());
        assertEquals("Send feedback", positive.getText().toString());
        assertEquals("Cancel", negative.getText().toString());

        // On a low rating the positive button marks RateDone, closes the dialog and starts a
        // chooser wrapping a mailto intent.
        positive.performClick();
        assertTrue(preferences().getBoolean("RateDone", false));
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void starDialogNegativeOnlyClosesAndHighRatingStartsPlayReview() throws InterruptedException {
        preferences().edit().putInt("RateCount", 9).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button writes no RateDone, so the star dialog may come again.
        dialog.findViewById(R.id.NegativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(preferences().contains("RateDone"));

        // The previous start reset RateCount to 0, so it is set to 9 again to reach the tenth
        // start once more.
        preferences().edit().putInt("RateCount", 9).commit();
        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.findViewById(R.id.PositiveButton).performClick();
        idle();
        assertTrue(preferences().getBoolean("RateDone", false));
        // Play's review client binds its service from a thread of its own.
        assertTrue(waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(intent -> "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE".equals(intent.getAction()))));
    }

    @Test
    public void firstRateDialogButtons() {
        MainActivity activity = start();
        // DialogBedømNow is called directly: negative leaves RateDone unset, neutral sets it
        // without starting anything, positive opens the store page through the market scheme.
        Default.DialogBedømNow(activity, MainActivity.editor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(preferences().contains("RateDone"));

        Default.DialogBedømNow(activity, MainActivity.editor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(preferences().getBoolean("RateDone", false));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        Default.DialogBedømNow(activity, MainActivity.editor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=dk.quadero.babysleep", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateNowWithoutStoreAppShowsToast() {
        MainActivity activity = start();
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // store intent cannot open and the app shows its error toast, yet RateDone is still set.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Default.DialogBedømNow(activity, MainActivity.editor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Error Launch Google Play", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences().getBoolean("RateDone", false));
    }

    @Test
    public void textHelpersFindTheirText() {
        // Find returns the trimmed text between the markers, an empty string when the opening
        // marker is missing, and the fallback when only the closing marker is missing.
        assertEquals("b", Default.Find("a[b ]c", "[", "]", "x"));
        assertEquals("", Default.Find("abc", "[", "]", "x"));
        assertEquals("x", Default.Find("a[bc", "[", "]", "x"));

        Default helper = new Default();
        // FindAll keeps the markers in its result and returns a fixed error marker when the
        // closing one is missing.
        assertEquals("[b]", helper.FindAll("a[b]c", "[", "]"));
        assertEquals("", helper.FindAll("abc", "[", "]"));
        assertEquals("%%JEFF%%ERROR%%", helper.FindAll("a[bc", "[", "]"));

        // isNumber accepts both integer and decimal text, the two forms of version that
        // GetExtDialogAsyncTask compares.
        assertTrue(helper.isNumber("12"));
        assertTrue(helper.isNumber("1.5"));
        assertFalse(helper.isNumber("abc"));
    }
}
