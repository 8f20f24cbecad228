/*
 * Keeps the comma-separated favourite-shows preference in step with one show's checkbox. When the
 * checkbox changes, the preference's title is added to or removed from the activity's
 * favouriteShows string, the list is sorted and rejoined, and the result is committed through the
 * activity's shared prefsEditor. Returning true lets the checkbox take its new value.
 */
package app.tvguide.core;

import android.preference.Preference;
import android.util.Log;

import com.renroZo.tvGuide.ActivityShowPrefs;

import java.util.ArrayList;
import java.util.Collections;

public final class ShowPrefListener implements android.preference.Preference.OnPreferenceChangeListener {
    public ShowPrefListener (ActivityShowPrefs activity) { this.activity = activity; }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // For favouriteShows "B,D", checking "C" gives "B,C,D", while unchecking "B" gives "D";
        // empty pieces are dropped on the way.
        Boolean checked = (Boolean) newValue;
        String title = String.valueOf(preference.getTitle());
        ArrayList<String> shows = new ArrayList<>();
        boolean found = false;
        // rebuild the comma separated show list, adding or removing this show
        for (String show : activity.favouriteShows.split(",")) {
            if (show.equals(title)) {
                if (checked) {
                    shows.add(show);
                }
                found = true;
            } else if (!show.equals("")) {
                shows.add(show);
            }
        }
        // A checked title not yet in the list is appended before sorting, so each title appears at
        // most once.
        if (!found && checked) {
            shows.add(title);
        }
        Collections.sort(shows);
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String show : shows) {
            if (!first) builder.append(",");
            else first = false;
            builder.append(show);
        }
        activity.favouriteShows = builder.toString();
        activity.prefsEditor.putString("pref_shows", activity.favouriteShows);
        Log.d("TVFavesGuide", "setShows:[" + activity.favouriteShows + "]");
        activity.prefsEditor.commit();
        return true;
    }

    public final ActivityShowPrefs activity;
}
