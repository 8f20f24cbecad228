/*
 * Builds a screen of checkboxes for picking favourite shows. onCreate reads the comma-separated
 * favourites from pref_shows and lists them checked. It then adds, unchecked, every show name from
 * ProgramDatabase that is not a favourite, all in one category. The search view rebuilds that list
 * through refreshShows: a submitted query filters the database names and hides the favourites, and
 * clearing the text restores the full list. favouriteShows is read only in onCreate, so later
 * refreshes use that snapshot.
 */
package com.renroZo.tvGuide;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import app.tvguide.core.ProgramDatabase;
import app.tvguide.core.ShowPrefListener;

public class ActivityShowPrefs extends PreferenceActivity implements SearchView.OnQueryTextListener {
	
	public final static int DEFAULT_VALUE = 0;
	
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Comma-separated show names. An empty string means there are no favourites.
	 */
	public String favouriteShows;
	public PreferenceCategory showCategory;
	
	/**
	 * Clears the category and rebuilds it, with favourites only when filter is null or empty. For
	 * example, favourites "News,Sport" with stored names News and Drama give News and Sport
	 * checked, then Drama unchecked. A favourite missing from the database still appears.
	 */
	public final void refreshShows(String filter) {
		Log.d("TVFavesGuide", "refreshPrefs:"+filter);
		showCategory.removeAll();
		//favourites
		if((filter == null || filter.isEmpty())
				&& !favouriteShows.equals("")) {
			// A name listed twice in the string gets two checkboxes.
			for(String show : favouriteShows.split(",")) {
	    		CheckBoxPreference showPreference = createShowPreference(show, true);
	    		showCategory.addPreference(showPreference);
	    	}
		}
    	//all shows
    	ProgramDatabase programDB = new ProgramDatabase(this);
		// The helper is opened for each refresh and closed after the names are read, so no
		// database stays open between refreshes.
		programDB.helper = new ProgramDatabase.DbHelper(this);
		programDB.database = programDB.helper.getWritableDatabase();
		for(String show : programDB.searchShowNames(filter)) {
    		if(!isFavourite(show)) {
	    		CheckBoxPreference showPreference = createShowPreference(show, false);
	    		showCategory.addPreference(showPreference);
    		}
    	}
    	programDB.helper.close();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		Resources res = this.getResources();
		
		this.prefsEditor = getSharedPreferences(
				android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE).edit();
		
		SharedPreferences prefs = getSharedPreferences(
				android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
    	this.favouriteShows = 
    			prefs.getString("pref_shows", "");
    	
    	//prefs screen
    	PreferenceScreen prefsScreen = this.getPreferenceManager().createPreferenceScreen(this);
    	//favourite shows category
        this.showCategory = new PreferenceCategory(this);
        this.showCategory.setTitle(res.getString(R.string.pref_show_faveShows));
        prefsScreen.addPreference(this.showCategory);
        
        //favourites
    	if(!this.favouriteShows.equals("")) {
    		for(String show : this.favouriteShows.split(",")) {
	    		CheckBoxPreference showPreference = createShowPreference(show, true);
	    		this.showCategory.addPreference(showPreference);
	    	}
    	}
    	
    	//all shows
    	ProgramDatabase programDB = new ProgramDatabase(this);
		programDB.helper = new ProgramDatabase.DbHelper(this);
		programDB.database = programDB.helper.getWritableDatabase();
		for(String show : programDB.searchShowNames(null)) {
    		if(!isFavourite(show)) {
	    		CheckBoxPreference showPreference = createShowPreference(show, false);
	    		this.showCategory.addPreference(showPreference);
    		}
    	}
    	programDB.helper.close();

        this.setPreferenceScreen(prefsScreen);
	}
	
	public final CheckBoxPreference createShowPreference(String name, Boolean state) {
		CheckBoxPreference showPreference = new CheckBoxPreference(this);
		showPreference.setTitle(name);
		showPreference.setSummary(name);
		showPreference.setChecked(state);
		showPreference.setOnPreferenceChangeListener(new ShowPrefListener(this));
		return showPreference;
	}
	
	/**
	 * Exact, case-sensitive match against each comma-separated entry. With no favourites, the
	 * split yields one empty string, so only an empty name matches.
	 */
	public final Boolean isFavourite(String checkStr) {
		for(String show : this.favouriteShows.split(",")) {
    		if(show.equals(checkStr)) {
    			return true;
    		}
		}
		return false;
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.optionsmenushows, menu);
	    
	    MenuItem searchItem = menu.findItem(R.id.menuSearch);
	    SearchView searchView = (SearchView) searchItem.getActionView();
	    searchView.setOnQueryTextListener(this);
	    return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    if (itemId == R.id.menuSearch) {
	        onSearchRequested();
	        Log.d("TVFavesGuide", "MenuPrefsShows starting Search");
	    }
	    // Returns true for every item, so the event counts as handled even when it is not the
	    // search item.
	    return true;
	}
	
	@Override
	public final void onResume() {
	    super.onResume();
	    Log.d("TVFavesGuide", "ActivityShowPrefs onResume");
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		// Only clearing the text triggers a refresh, which restores the unfiltered list. Typed
		// text filters only on submit.
		if(query.length() == 0) {
			this.refreshShows(null);
		}
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		this.refreshShows(query);
		return false;
	}
}
