/*
 * Robolectric tests that drive ActivitySettings and ActivityShowPrefs through their views as a
 * user would, then check what landed in the default SharedPreferences or which intent was started.
 * Settings rows are found by their visible title through fragment and row, and type steps through
 * a preference's edit dialog. For the favourites screen, showPrefs seeds ProgramDatabase and
 * pref_shows before the activity is built, so its first load sees them. shows flattens the list
 * into one string for comparison, and click and find reach the rows and the search box. The prefs
 * field is the same store the activities read and write, so a test can change it between pause and
 * resume and check what the screen saved.
 */
package com.renroZo.tvGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.tvguide.core.Program;
import app.tvguide.core.ProgramDatabase;

/**
 * row only scans the children the RecyclerView has laid out, so a row off screen is not found; the
 * 1400dp-high screen set here gives the list room for more of its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class SettingsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The cast fails with ClassCastException if the container holds any other kind of fragment.
     */
    static PreferenceFragmentCompat fragment(ActivitySettings a) {
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** The row views of the settings list, each with its title. */
    static View row(ActivitySettings a, String title) {
        RecyclerView list = fragment(a).getListView();
        // Titles must match exactly, and the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // A null here makes callers such as clickAndGetStarted fail with NullPointerException
        // rather than an assertion message.
        return null;
    }

    Intent clickAndGetStarted(ActivitySettings a, String title) {
        row(a, title).performClick();
        // The shadow application hands back and removes the oldest started intent not yet taken,
        // so it gives null if nothing has started since the last call; each click in a test should
        // start one activity for the pairs to line up.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsShowThePreferencesAndTheirLinksOpenTheirScreens() {
        ActivitySettings a = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        PreferenceFragmentCompat f = fragment(a);
        for (String key : new String[] {"prefUsername", "prefPassword", "prefShowOnlyNew", "prefShowToast",
                "prefFontSize", "prefExcludedChannels", "prefNonHDChannels", "prefDisableAds"})
            assertTrue(key, f.findPreference(key).isVisible());
        // The font size default is expected to be written to the store once setup finishes, not
        // only shown.
        assertEquals("15", prefs.getString("prefFontSize", null));
        assertTrue(row(a, "Version 1.0[1]").isShown());

        assertEquals(ActivityShowPrefs.class.getName(), clickAndGetStarted(a, "Favourite shows").getComponent().getClassName());
        assertEquals(ActivityBilling.class.getName(), clickAndGetStarted(a, "Unlock features").getComponent().getClassName());
        Intent rate = clickAndGetStarted(a, "Rate this app");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.renroZo.tvGuide", rate.getDataString());
        assertEquals("market://search?q=tv%20guide", clickAndGetStarted(a, "Other apps").getDataString());
        // Port 8642 is the one Start gives ListingsServer.
        assertEquals("http://localhost:8642/forum", clickAndGetStarted(a, "Support forums").getDataString());
        String mail = clickAndGetStarted(a, "Support email").getData().toString();
        assertTrue(mail, mail.startsWith("mailto:support@example.com?subject=TVFavesGuide support&body="));
        assertTrue(mail, mail.contains("app_version:1.0[1]"));
    }

    @Test
    public void adSwitchIsEnabledOnlyWhileTheUnlockIsPurchased() {
        ActivityController<ActivitySettings> c = Robolectric.buildActivity(ActivitySettings.class).setup();
        // The switch is not enabled yet, so this click must leave the flag unset.
        row(c.get(), "Disable ads").performClick();
        assertFalse(prefs.getBoolean("prefDisableAds", false));

        // commit, not apply, so the purchase flag is stored before the activity resumes and reads
        // it again.
        prefs.edit().putBoolean("prefPurchased_unlock_disable_ad", true).commit();
        c.pause().resume();
        // Idling runs the work that resuming posted to the main looper, so the row's state is
        // current when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(c.get(), "Disable ads").isEnabled());
        row(c.get(), "Disable ads").performClick();
        assertTrue(prefs.getBoolean("prefDisableAds", false));

        prefs.edit().putBoolean("prefPurchased_unlock_disable_ad", false).commit();
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(c.get(), "Disable ads").isEnabled());
    }

    /** Types the text in the preference's edit dialog and presses OK, as a person would. */
    static void type(ActivitySettings a, String title, String text) {
        row(a, title).performClick();
        // Idling lets the dialog fragment's transaction run; without it findFragmentByTag would
        // still give null.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ((DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again delivers the OK click's work, such as saving the value and any error
        // dialog, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelListsKeepNumbersAndRangesAndNameTheRestInAnErrorDialog() {
        ActivityController<ActivitySettings> c = Robolectric.buildActivity(ActivitySettings.class).setup();
        for (String[] p : new String[][] {{"Excluded channels", "prefExcludedChannels"}, {"Non-HD channels", "prefNonHDChannels"}}) {
            // Both lists must give the same result: the duplicate 12 and the non-number abc go,
            // and the expected 12,2-10 fits the kept entries sorted as strings with repeats
            // removed.
            type(c.get(), p[0], "12,abc,2-10,12");
            assertEquals("12,2-10", prefs.getString(p[1], null));
            // The latest alert dialog is the one the save just opened; dismissing it at the end of
            // each pass matters for the check below.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertTrue(shadowOf(d).getMessage().toString().endsWith("Dropped:abc"));
            d.dismiss();
        }
        type(c.get(), "Excluded channels", "7,4.1,7");
        // 4.1 is kept and sorts before 7 as a string; the second 7 is dropped without being named
        // in any error.
        assertEquals("4.1,7", prefs.getString("prefExcludedChannels", null));
        // Nothing was dropped, so no new dialog opens; the latest is still the one dismissed in
        // the loop, hence not showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        c.pause();
        // With the activity paused, a value written straight to the store stays as written, so the
        // filtering lies in the settings screen's handling of the dialog, not in the store.
        prefs.edit().putString("prefExcludedChannels", "abc").commit();
        assertEquals("abc", prefs.getString("prefExcludedChannels", null));
    }

    static ActivityShowPrefs showPrefs(String favourites, String... stored) {
        Application app = RuntimeEnvironment.getApplication();
        ProgramDatabase db = new ProgramDatabase(app);
        db.helper = new ProgramDatabase.DbHelper(app);
        db.database = db.helper.getWritableDatabase();
        // Each stored name becomes one saved program; the helper is closed before the activity
        // opens the database itself.
        for (String name : stored) db.saveProgram(new Program(Calendar.getInstance(), "08:00 PM", name, "Ep", "", "NEW", "7", "ABC"));
        db.helper.close();
        // Favourites are written before the activity is built, so its first load sees them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_shows", favourites).commit();
        return Robolectric.buildActivity(ActivityShowPrefs.class).setup().get();
    }

    /** What the list shows: each title, with + for ticked and - for unticked. */
    static String shows(ActivityShowPrefs a) {
        // Idling first applies pending list work, such as a search filter, before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.getListView();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh through the adapter, so rows not on screen count too; a row
            // with no checkbox, such as the heading, gets no mark.
            View v = list.getAdapter().getView(i, null, list);
            Checkable box = v.findViewById(android.R.id.checkbox);
            s.append(((TextView) v.findViewById(android.R.id.title)).getText()).append(box == null ? "" : box.isChecked() ? "+" : "-").append(' ');
        }
        return s.toString().trim();
    }

    static void click(ActivityShowPrefs a, String show) {
        ListView list = a.getListView();
        // Every row whose title matches is clicked, through the list's item click path rather than
        // the checkbox.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Preference) list.getAdapter().getItem(i)).getTitle().equals(show))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    @Test
    public void favouritesComeTickedBeforeStoredShowsAndATickSavesTheSortedList() {
        ActivityShowPrefs a = showPrefs("Castle,Zed", "Castle", "Alias", "Bones");
        // Favourites come first, ticked and in their stored order, even Zed, which has no stored
        // program; stored shows that are not favourites follow, unticked.
        assertEquals("Favourite shows Castle+ Zed+ Alias- Bones-", shows(a));
        click(a, "Bones");
        // Ticking Bones saves the favourites sorted, so Bones comes ahead of Castle and Zed.
        assertEquals("Bones,Castle,Zed", prefs.getString("pref_shows", null));
        assertEquals("Favourite shows Castle+ Zed+ Alias- Bones+", shows(a));
    }

    @Test
    public void untickRemovesAndTheSearchBoxFiltersUntilCleared() {
        ActivityShowPrefs a = showPrefs("Bones,Castle", "Alias", "Bones", "Castle", "Boston Legal");
        click(a, "Castle");
        assertEquals("Bones", prefs.getString("pref_shows", null));
        click(a, "Bones");
        // Unticking the last favourite leaves an empty string in the store, not a missing key.
        assertEquals("", prefs.getString("pref_shows", null));

        SearchView search = find(a.getWindow().getDecorView());
        assertNotNull("no search box in the action bar", search);
        // Lowercase bo keeps Bones and Boston Legal, so the filter ignores case at least here.
        search.setQuery("bo", true);
        assertEquals("Favourite shows Bones- Boston Legal-", shows(a));
        search.setQuery("", false);
        // An empty query brings every row back, now all unticked and sorted by title.
        assertEquals("Favourite shows Alias- Bones- Boston Legal- Castle-", shows(a));
    }

    static SearchView find(View v) {
        // Depth-first in child order, so the first SearchView met wins; null if the tree has none.
        if (v instanceof SearchView) return (SearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView s = find(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }
}
