/*
 * Drives the plug-in's settings screen under Robolectric. Each test taps one preference through
 * click, then checks either the engine-type list and its saved choice or the intent the screen
 * starts. click goes through the screen's root adapter as a row tap would. It then idles the main
 * looper, so dialogs, toasts and intents posted by the tap exist before the assertions run.
 */
package com.weltatia.nsadvancedlite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets a freshly created and
     * resumed activity.
     */
    private final PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);

    /** Clicks a preference as a tap on its row in the settings list does. */
    private Preference click(String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            // Matches rows by key rather than by position, then fires the screen's item click at
            // the matching adapter position.
            if (((Preference) screen.getRootAdapter().getItem(i)).getKey().equals(key))
                screen.onItemClick(null, null, i, 0);
        }
        // Without this idle, a dialog or intent posted by the click would not exist yet when the
        // caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findPreference(key);
    }

    @Test
    public void engineTypeListsTheModelsAndAChangeShowsItsToast() {
        ListPreference engineType = (ListPreference) click("engine_type");

        assertEquals(21, engineType.getEntries().length);
        for (int i = 0; i < 21; i++) {
            // Entry i holds the name and value of model i+1, so the list is 1-based: index 0 has
            // value "1" and index 20 has value "21".
            assertEquals(ProfileFactory.createProfile(i + 1).getModelName(), engineType.getEntries()[i].toString());
            assertEquals(String.valueOf(i + 1), engineType.getEntryValues()[i].toString());
        }
        assertEquals("1", engineType.getValue());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 6 is the seventh entry, whose value is "7", which is what the saved preference
        // check expects.
        shadowOf(dialog).clickOnItem(6);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.pref_enginetype_chg), ShadowToast.getTextOfLatestToast());
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(activity).getString("engine_type", "1"));
    }

    @Test
    public void scanEcuOpensTheScanScreen() {
        click("scan_ecu");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void goProViewsTheFullVersionInTheMarket() {
        click("go_pro");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.weltatia.niadvanced", intent.getDataString());
    }
}
