/*
 * Tests the guide's main screen on a fixed set of rows that store writes before each test: two day
 * headers, three shows, and two alternate channels on Beta, one of them marked non-HD. Each test
 * starts tvGuide, with or without a search intent, and reads the list either as rows(), a string
 * of headers and names, or through the child views the ListView has laid out. Dialogs and started
 * activities are read back from Robolectric shadows after idling the main looper. The tests cover
 * the new/all filter, search, the tap and long-press menus, channel exclusion, the options menu
 * and the ad banner's lifecycle.
 */
package com.renroZo.tvGuide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.tvguide.core.Program;
import app.tvguide.core.ProgramDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Beta's start, kept so the reminder's begin and end times can be compared exactly.
     */
    Calendar betaStart;

    /**
     * Clears seconds and milliseconds as well, so betaStart equals the reminder's beginTime to the
     * millisecond.
     */
    static Calendar day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Tomorrow: Alpha (new) and Beta (repeat, also on 9 and 12); the day after: Gamma (new). */
    @Before
    public void store() {
        // Marking channel 12 non-HD is why Beta's alternates read 12SD.
        prefs.edit().putBoolean("firstRun", false).putString("prefNonHDChannels", "12").commit();
        ProgramDatabase db = new ProgramDatabase(app);
        db.helper = new ProgramDatabase.DbHelper(app);
        db.database = db.helper.getWritableDatabase();
        db.insertProgram(new Program(day(1, 0), "Tomorrow"));
        db.saveProgram(new Program(day(1, 20), "08:00 PM", "Alpha", "Pilot", "First", "NEW", "7", "ABC"));
        // saveProgram returns the id that addAltChannel attaches each alternate to.
        long beta = db.saveProgram(new Program(betaStart = day(1, 21), "09:00 PM", "Beta", "Rerun", "Plot", "OLD", "5", "NBC"));
        db.addAltChannel(beta, "9");
        db.addAltChannel(beta, "12");
        db.insertProgram(new Program(day(2, 0), "Day after"));
        db.saveProgram(new Program(day(2, 20), "08:00 PM", "Gamma", "Finale", "Last", "NEW", "7", "ABC"));
        db.helper.close();
    }

    tvGuide start(Intent intent) {
        return Robolectric.buildActivity(tvGuide.class, intent).setup().get();
    }

    /** The listed rows: day headers by their date, shows by their name. */
    static String rows(tvGuide activity) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < activity.showList.getAdapter().getCount(); i++) {
            Program p = (Program) activity.showList.getAdapter().getItem(i);
            // Headers print as [date] and shows by name, separated by single spaces.
            s.append(p.dateOnly ? "[" + p.date + "]" : p.name).append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Reads the colour of the row's mainLayout background, which the tests compare with the
     * new-show colour.
     */
    static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.mainLayout).getBackground()).getColor();
    }

    @Test
    public void newAndAllRadiosRedrawTheListAndAllHighlightsNewShows() {
        tvGuide activity = start(null);
        assertEquals("[Tomorrow] Alpha Beta [Day after] Gamma", rows(activity));
        int newColour = app.getColor(R.color.colourNewBack);
        // Child 1 is Alpha, a new show, and gets the new-show colour; child 2 is Beta, a repeat,
        // and does not.
        assertEquals(newColour, background(activity.showList.getChildAt(1)));
        assertNotEquals(newColour, background(activity.showList.getChildAt(2)));

        // New hides Beta, the only repeat, and Alpha no longer gets the new-show colour.
        activity.findViewById(R.id.radioNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Tomorrow] Alpha [Day after] Gamma", rows(activity));
        assertNotEquals(newColour, background(activity.showList.getChildAt(1)));

        activity.findViewById(R.id.radioAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Tomorrow] Alpha Beta [Day after] Gamma", rows(activity));
    }

    @Test
    public void aSearchListsMatchesByNameOrEpisodeUnderTheDayHeadersAndShowsTheQuery() {
        // The query matches names and episodes without regard to case: "alp" finds Alpha by name
        // and "FINALE" finds Gamma by episode; every day header stays even with no match under it.
        tvGuide activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "alp"));
        assertEquals("[Tomorrow] Alpha [Day after]", rows(activity));
        // The query is shown in braces, and the search text replaces the reload button and the
        // progress bar.
        assertEquals("{alp}", activity.searchText.getText().toString());
        assertTrue(activity.searchText.isShown());
        assertFalse(activity.reloadButton.isShown());
        assertFalse(activity.progressBar.isShown());

        activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "FINALE"));
        assertEquals("[Tomorrow] [Day after] Gamma", rows(activity));
    }

    @Test
    public void aTapTogglesTheDescriptionAndTheLongPressMenuAddsAReminderExcludesOrCancels() {
        tvGuide activity = start(null);
        // Child 2 is Beta, the show with alternates.
        View beta = activity.showList.getChildAt(2);
        TextView desc = beta.findViewById(R.id.showDesc);
        assertEquals(View.GONE, desc.getVisibility());
        // A tap toggles the description; when shown it holds the plot, a blank line and the
        // alternates, with non-HD ones suffixed SD.
        beta.findViewById(R.id.mainLayout).performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("Plot\n\nAlternate Channels: [9,12SD]", desc.getText().toString());
        beta.findViewById(R.id.mainLayout).performClick();
        assertEquals(View.GONE, desc.getVisibility());

        // A long press opens a menu titled with the name and bracketed channel, with reminder,
        // exclude and cancel in that order.
        AlertDialog menu = longPress(beta);
        assertEquals("Beta [5 NBC]", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals("Add reminder", items.getItem(0).toString());
        assertEquals("Exclude channel 5 NBC", items.getItem(1).toString());
        assertEquals("Cancel", items.getItem(2).toString());

        choose(menu, 0);
        // Add reminder starts a calendar edit for a one-hour event from the show's start, with the
        // episode as description and the channel as location.
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, reminder.getAction());
        assertEquals("vnd.android.cursor.item/event", reminder.getType());
        assertEquals("Beta [5 NBC]", reminder.getStringExtra("title"));
        assertEquals("5 NBC", reminder.getStringExtra("eventLocation"));
        assertEquals("Rerun", reminder.getStringExtra("description"));
        assertEquals(betaStart.getTimeInMillis(), reminder.getLongExtra("beginTime", 0));
        assertEquals(betaStart.getTimeInMillis() + 3600000, reminder.getLongExtra("endTime", 0));

        menu = longPress(beta);
        // Cancel closes the menu, starts nothing and leaves the excluded list empty.
        choose(menu, 2);
        assertFalse(menu.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", prefs.getString("prefExcludedChannels", ""));
    }

    @Test
    public void excludingAChannelAddsItToTheListOnceAndKeepsAChannelNameAsItIs() {
        prefs.edit().putString("prefExcludedChannels", "3").commit();
        tvGuide activity = start(null);
        // Excluding the same channel twice appends it after the existing 3 only once.
        for (int i = 0; i < 2; i++) {
            choose(longPress(activity.showList.getChildAt(2)), 1);
            assertEquals("3,5", prefs.getString("prefExcludedChannels", ""));
        }
        ((Program) activity.showList.getAdapter().getItem(2)).channelNum = "CW";
        choose(longPress(activity.showList.getChildAt(2)), 1);
        assertEquals("3,5,CW", prefs.getString("prefExcludedChannels", ""));
    }

    /**
     * Long-clicks the row's mainLayout and returns the latest dialog shown.
     */
    static AlertDialog longPress(View row) {
        row.findViewById(R.id.mainLayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog menu, int item) {
        // Clicks by position with a null view and an id equal to the position.
        menu.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the search request that the platform's search dialog would serve. */
    public static class Searching extends tvGuide {
        boolean searched;

        @Override
        public boolean onSearchRequested() {
            searched = true;
            return super.onSearchRequested();
        }
    }

    @Test
    public void theOptionsMenuOpensEachScreenTheShowsPageAndTheSearch() throws Exception {
        Searching activity = Robolectric.buildActivity(Searching.class).setup().get();
        // Parallel arrays: each menu item and the screen it must open.
        Class<?>[] screens = {ActivitySettings.class, ActivityColours.class, ActivityHelp.class};
        int[] items = {R.id.menuPrefs, R.id.menuColours, R.id.menuHelp};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Shows posts two toasts and opens the manage-shows page as a view intent.
        shadowOf(activity).clickMenuItem(R.id.menuShows);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_redirect_shows)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_make_sure_you_are_logged_in)));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.zap_manageShows_url), page.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menuSearch);
        assertTrue(activity.searched);
        ComponentName guide = new ComponentName(app, tvGuide.class);
        // The guide declares searchable metadata and answers ACTION_SEARCH within the package,
        // which is how search intents reach it.
        assertEquals(R.xml.searchable, app.getPackageManager().getActivityInfo(guide, PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.searchable"));
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
        assertEquals(guide.getClassName(), app.getPackageManager().queryIntentActivities(search, 0).get(0).activityInfo.name);
    }

    @Test
    public void theBannerFollowsTheActivityAndAConfigurationChangeRebuildsTheViews() throws Exception {
        ActivityController<tvGuide> controller = Robolectric.buildActivity(tvGuide.class).setup();
        tvGuide activity = controller.get();
        AdView ad = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // flag reads the AdView's private boolean fields by reflection, so these checks rely on
        // fields named loaded, paused and destroyed.
        assertTrue(flag(ad, "loaded"));
        controller.pause();
        assertTrue(flag(ad, "paused"));
        controller.resume();
        assertFalse(flag(ad, "paused"));

        ListView list = activity.showList;
        // A configuration change rebuilds the views: a new ListView with all five rows and a
        // freshly loaded banner.
        activity.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertNotSame(list, activity.showList);
        assertEquals(5, activity.showList.getAdapter().getCount());
        ad = activity.findViewById(R.id.adView);
        assertTrue(flag(ad, "loaded"));
        // Destroy reaches the banner found after the rebuild.
        controller.pause().stop().destroy();
        assertTrue(flag(ad, "destroyed"));

        // With ads disabled the banner is hidden and never loaded.
        prefs.edit().putBoolean("prefDisableAds", true).commit();
        ad = start(null).findViewById(R.id.adView);
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(flag(ad, "loaded"));
    }

    static boolean flag(AdView ad, String name) throws Exception {
        java.lang.reflect.Field f = AdView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(ad);
    }
}
