/*
 * Robolectric tests that start MainActivity with analytics in dry-run mode, then check the "Would
 * have sent hit" log lines and the rate_iter and rate_time preferences. Helpers move the stored
 * time back two days, check and press dialog buttons, and walk through both rating dialogs to
 * capture the intent that opens the store.
 */
package ru.cyvatix.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Activity act;
    private SharedPreferences prefs;

    @Before
    public void start() {
        // The installer's grants; a dry run, as no server is reached here
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Set before the activity is created, so even the Main hit sent from onCreate is only
        // logged.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        act = Robolectric.setupActivity(MainActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(act);
    }

    /** The hits that the library's thread logs, once there are that many (ten seconds at most). */
    private static String[] hits(int count) throws Exception {
        String[] hits = {};
        // Hits are logged from the library's own thread, so this polls up to 100 times at 100 ms
        // and stops as soon as enough have appeared; too few or too many fails the assertion.
        for (int i = 0; i < 100 && hits.length < count; i++) {
            Thread.sleep(100);
            hits = ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg)
                    .filter(msg -> msg.contains("Would have sent hit")).toArray(String[]::new);
        }
        assertEquals(count, hits.length);
        return hits;
    }

    @Test
    public void startIsCountedAndTracked() throws Exception {
        // Setup already ran one start, so the count is 1 and no dialog has opened.
        assertEquals(1, prefs.getInt("rate_iter", 0));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(hits(1)[0].contains("cd=Main, "));
    }

    @Test
    public void tracksEachScreen() throws Exception {
        gaTracker.trackScreen("Second");
        gaTracker.dispatch(act);
        String[] hits = hits(2);
        assertTrue(hits[0], hits[0].matches(".*cd=Main, .*t=screenview, tid=UA-00000000-1,.*"));
        assertTrue(hits[1], hits[1].matches(".*cd=Second, .*t=screenview, tid=UA-00000000-1,.*"));
    }

    /** try_show, the first counted start moved two days back. */
    private boolean showAfterTwoDays() {
        // 172801 is 2 × 86400 + 1, two days of seconds plus one; after a clear the stored value
        // becomes -172801.
        prefs.edit().putInt("rate_time", prefs.getInt("rate_time", 0) - 172801).apply();
        return new RateApp().try_show(act);
    }

    /** Checks the open dialog's message, presses a button. */
    private void press(int text, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(act.getString(text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Lets the dismissal posted by the click run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void asksOnceAfterNineStartsAndTwoDays() {
        for (int i = 2; i <= 10; i++) {
            assertFalse(new RateApp().try_show(act));
        }
        // Ten calls in all, counting setup's, are expected to leave the stored count at 9.
        assertEquals(9, prefs.getInt("rate_iter", 0));
        assertTrue(showAfterTwoDays());
        press(R.string.rate_app_text_01, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(showAfterTwoDays());
        // The latest dialog is still the one dismissed above, so no new prompt was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private Intent rateInStore() {
        // Clearing restarts the rating state, and 9 seeds the count reached in the test above, so
        // one time shift is enough to show the prompt.
        prefs.edit().clear().putInt("rate_iter", 9).apply();
        assertTrue(showAfterTwoDays());
        press(R.string.rate_app_text_01, AlertDialog.BUTTON_POSITIVE);
        press(R.string.rate_app_text_02, AlertDialog.BUTTON_POSITIVE);
        // The shadow records the started intent instead of launching it.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void opensStorePage() {
        Intent market = rateInStore();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.cyvatix.example", market.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, market.getFlags());
        // market: unhandled
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=ru.cyvatix.example");
        // With checking on, an intent that no activity resolves cannot be started; only the web
        // address gets a resolver, so the second run should end on the web page.
        shadowOf(act.getApplication()).checkActivities(true);
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        assertEquals(web, rateInStore().getData());
    }
}
