/*
 * Signs in to a listings service with the user's stored credentials, downloads the upcoming
 * airings of each favourite series, stores them in a ProgramDatabase table and shows them as a
 * scrolling guide. The reload button starts a FetchTask, whose background method checks the
 * network and credentials, posts the login, favourites and per-series detail requests through
 * fetchPage and readResponse, and saves one row per airing plus one placeholder row per day.
 * Progress strings go to onProgressUpdate, where the "REFRESH_SCREEN" marker makes populateFields
 * rebuild the list from the table while the download continues. Every step reports through a
 * TaskResult, which onPostExecute turns into the list refresh, an error dialog or an offer to send
 * a report. The activity's fields (the database adapter, preferences, the updateRunning flag and
 * the adsShown flag) are shared by the UI thread and the task.
 */
package com.renroZo.tvGuide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tvguide.core.ErrorReportListener;
import app.tvguide.core.NoOpDialogListener;
import app.tvguide.core.Program;
import app.tvguide.core.ProgramAdapter;
import app.tvguide.core.ProgramDatabase;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main activity class for the TV Faves Guide application.
 * Here it fetches the network data and displays the program guide
 **/
public class tvGuide extends Activity {

    /**
     * Static, so it outlives the activity; written from the login response in the background task
     * and read only by getDeviceInfo, and it stays null until a login has succeeded in this
     * process.
     */
    public static String zipCode;
    /**
     * Refilled from scratch on each populateFields call and handed to a new ProgramAdapter, so it
     * only ever holds the rows currently on screen.
     */
    public ArrayList<Program> shows = new ArrayList<Program>();
    public ListView showList;
    public Button reloadButton;
    public TextView searchText;
    public ProgressBar progressBar;

    /**
     * Created in onCreate before setupViews, because populateFields queries its database field
     * straight away; every read and write in this class goes through this one adapter.
     */
    public ProgramDatabase dbAdapter;

    public SharedPreferences preferences;

    /**
     * Starts from the prefShowOnlyNew preference; the radio listeners change it in memory only, so
     * the preference keeps its old value.
     */
    public boolean showOnlyNew;
    /**
     * Set true by setUpdateRunning on the task's worker thread and cleared in onPostExecute; while
     * true a second task returns at once, and populateFields leaves the progress bar showing.
     */
    public boolean updateRunning;
    /**
     * Mirrors the last value passed to setAdsEnabled; onPause, onResume and onDestroy only pause,
     * resume or destroy the ad view when this is true.
     */
    public boolean adsShown;

    /**
     * Holds the task most recently started by the reload button, and stays null until the button
     * is first pressed.
     */
    public AsyncTask<String, String, TaskResult> updateTask;
    public AdView adView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TVFavesGuide", "onCreate");
        // The helper and the writable database are assigned directly onto the adapter's fields;
        // later queries use dbAdapter.database, so both must be set before setupViews calls
        // populateFields.
        dbAdapter = new ProgramDatabase(this);
        dbAdapter.helper = new ProgramDatabase.DbHelper(this);
        dbAdapter.database = dbAdapter.helper.getWritableDatabase();

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A launch from search puts the query into searchQuery and turns on searchMode.
            // setLoading then shows the query text in place of the reload controls.
            dbAdapter.searchQuery = intent.getStringExtra(SearchManager.QUERY);
            dbAdapter.searchMode = true;
        }
        getResources();
        // Preferences are loaded before setupViews because that method reads prefDisableAds and
        // the radio buttons reflect showOnlyNew.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        showOnlyNew = preferences.getBoolean("prefShowOnlyNew", false);
        updateRunning = false;
        adsShown = false;
        // Inflates the layout, binds the listeners, lists what the table already holds and applies
        // the ad preference, all before any network fetch.
        setupViews();

        // The firstRun flag is committed as false before the help screen starts, so help opens
        // automatically on the first launch only; commit writes synchronously.
        if (preferences.getBoolean("firstRun", true)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("firstRun", false);
            editor.commit();
            startActivity(new Intent(this, ActivityHelp.class));
        }
    }

    /**
     * Called before closing the activity
     */
    @Override
    public void onDestroy() {
        Log.d("TVFavesGuide", "onDestroy");
        // The view is looked up again because setupViews may have inflated a new layout since
        // adView was last assigned.
        if (adsShown) {
            adView = (AdView) this.findViewById(R.id.adView);
            //release the ads
            adView.destroy();
            Log.d("TVFavesGuide", "ads destroyed");
            adsShown = false;
        }
        try {
            // updateTask is null if reload was never pressed, and the resulting exception is only
            // logged; cancel(true) may interrupt a task that is still downloading.
            updateTask.cancel(true);

        } catch (Exception e) {
            Log.d("TVFavesGuide", "onDestroy error cancelling updateTask");
        }
        try {
            // Closing the helper closes the shared database; a still-running task that then gets
            // -1 from saveProgram returns a failure result instead of saving further rows.
            dbAdapter.helper.close();
        } catch (Exception e) {
            Log.d("TVFavesGuide", "onDestroy error closing guideDbAdapter");
        }
        super.onDestroy();
    }

    /**
     * Swaps the reload button and the progress bar; in search mode both are hidden whatever load
     * is, and the query is shown in braces instead, so a search for news shows "{news}".
     */
    public void setLoading(boolean load) {
        if (load) {
            reloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            reloadButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        if (dbAdapter.searchMode) {
            reloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            searchText.setText("{" + dbAdapter.searchQuery + "}");
        } else {
            searchText.setVisibility(View.GONE);
        }
    }

    /**
     * Fetch content from the network and update the list.
     */
    public final class FetchTask extends AsyncTask<String, String, TaskResult> {
        /**
         * Status display container.
         */
        public Toast toast;
        /**
         * The enclosing activity, whose fields and helpers the task uses; the methods below reach
         * it through tvGuide.this.
         */
        public final tvGuide activity = tvGuide.this;
        public FetchTask() {
            // One toast is created per task, on the UI thread that builds the task, and
            // onProgressUpdate resets its text, so each new message replaces the previous one
            // instead of queueing another toast.
            toast = Toast.makeText(tvGuide.this.getBaseContext(), "", Toast.LENGTH_LONG);
        }

        @SuppressLint("SpellCheckingInspection")
        @Override
        public TaskResult doInBackground(String... from) {

            // Returning null is the signal for onPostExecute to leave the flag, the loading state
            // and the dialogs to the task that is already running.
            if (isUpdateRunning(tvGuide.this)) {
                Log.d("TVFavesGuide", "doInBackground updateRunning already!:" + from[0]);
                return null;
            }
            setUpdateRunning(tvGuide.this);

            Log.d("TVFavesGuide", "doInBackground from " + from[0]);

            // The checks run in a fixed order and the first failing one ends the task: network,
            // stored credentials, login, token parse, favourites, then one details request per
            // series.
            TaskResult result = checkNetwork(tvGuide.this);
            if (! result.success) return result;

            // A missing username or password yields a result with openSettings set, so the error
            // dialog's OK button opens ActivitySettings.
            result = checkCredentials(tvGuide.this);
            if (! result.success) return result;

            DefaultHttpClient client = null;
            Log.d("TVFavesGuide", "Create DefaultHttpClient");
            client = new DefaultHttpClient();
            Log.d("TVFavesGuide", "DefaultHttpClient created");
            client.addResponseInterceptor(new LocationRedirectInterceptor(this));

            String response, seriesId, episodesResponse;
            final Resources res = tvGuide.this.getResources();
            // Both values are known to be non-empty here because checkCredentials has just passed.
            final String zapUserName = tvGuide.this.preferences.getString("prefUsername", "");
            final String zapPassword = tvGuide.this.preferences.getString("prefPassword", "");

            Log.d("TVFavesGuide", "Got prefUsername");

            publishProgress(res.getString(R.string.progress_fetch_login));
            Log.d("TVFavesGuide", "Zap listings");
            // Collects the login fields and, after login, the token, offsets, location and device
            // values that every later request reuses.
            Dictionary<String, String> zapData = new Hashtable<String, String>();
            zapData.put("emailid", zapUserName);
            zapData.put("password", zapPassword);

            ArrayList<NameValuePair>nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("emailid", zapData.get("emailid")));
            nameValuePairs.add(new BasicNameValuePair("password", zapData.get("password")));
            nameValuePairs.add(new BasicNameValuePair("isfacebookuser", "false"));

            // fetchPage posts the form and, on success, returns the whole response body in
            // result.message.
            result = fetchPage(client, res.getString(R.string.zap_login_URL), nameValuePairs);
            if (! result.success) return result;

            String loginResponse = result.message;
            if (loginResponse.equals(null)) return new TaskResult(false, "Page request returned null");
            // The body must start with a token object; otherwise checkLoginResponse tells apart
            // bad credentials, a hotspot notice and any other reply.
            result = checkLoginResponse(tvGuide.this, loginResponse);
            if (! result.success) return result;

            publishProgress(res.getString(R.string.progress_login_ok));

            //Read token from response and assign
            try {
                // A missing key throws, and the result carries the raw login body as details so it
                // can go into an error report. The device property is split on the first colon:
                // "A:B" gives headendId "A" and device "B", while a value without a colon gives
                // device "".
                JSONObject jObject = new JSONObject(loginResponse);
                zapData.put("token", jObject.getString("token"));
                zapData.put("DSTUTCOffset", jObject.getString("DSTUTCOffset"));
                zapData.put("StdUTCOffset", jObject.getString("StdUTCOffset"));
                zapData.put("DSTEnd", jObject.getString("DSTEnd"));
                zapData.put("DSTStart", jObject.getString("DSTStart"));
                final JSONObject jProperties = jObject.getJSONObject("properties");
                zapData.put("postalCode", jProperties.getString("2002"));
                zapData.put("countryCode", jProperties.getString("2003"));
                final String[] device = jProperties.getString("2004").split(":");
                zapData.put("headendId", device[0]);
                zapData.put("device", (device.length > 1 ? device[1] : ""));

                // Written on the worker thread; only getDeviceInfo reads it.
                tvGuide.zipCode = zapData.get("postalCode");
            } catch (Exception e) {
                return new TaskResult(tvGuide.this, "JSONObject assignment error - login bits", e, loginResponse);
            }

            nameValuePairs = new ArrayList<NameValuePair>(1);
            // The favourites request carries only the session token from the login.
            nameValuePairs.add(new BasicNameValuePair("token", zapData.get("token")));

            publishProgress("Getting fave shows list");

            // The reply must be a JSON object with a "shows" array of series id strings; anything
            // else ends the task with the body attached.
            result = fetchPage(client, res.getString(R.string.zap_API_base_URL) + "/user/favorites", nameValuePairs);
            response = result.message;
            if (! result.success) return result;

            JSONArray showArray = null;
            try {
                JSONObject jObject = new JSONObject(response);
                showArray = jObject.getJSONArray("shows");

            } catch (Exception e) {
                return new TaskResult(tvGuide.this, "JSONObject assignment error - fave shows", e, response);
            }

            // The table is emptied only after login and favourites have succeeded, so an earlier
            // failure keeps the old guide; a failure after this point leaves only the rows saved
            // so far.
            getDbAdapter(tvGuide.this).clearAll();

            // Both preferences are comma-separated lists; the non-HD set is passed to
            // updateChannelNumbers below for rows aired on several channels.
            HashSet excludedChannels = getStringSet(tvGuide.this, "prefExcludedChannels");
            HashSet noHDChannels = getStringSet(tvGuide.this, "prefNonHDChannels");

            // The timings are 24-hour times in UTC. The sdfDate format includes the
            // year, so placeholder keys for the same weekday in different years stay distinct.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
            // Pinning the parser to UTC makes showDate the true instant of the airing.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Neither display format sets a zone, so the time and the day key are both in the
            // device's default zone.
            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.US);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy EEE',' MMM d", Locale.US);
            // Airings that start no later than two hours before the task began are skipped; after
            // the series loop the same calendar is reused as the start of the day-filling loop.
            Calendar startAllow = Calendar.getInstance();
            startAllow.add(Calendar.HOUR, -2);
            // Stays at the moment the task began; it bounds the loop that adds empty day headers
            // at the end.
            Calendar lastDate = Calendar.getInstance();

            JSONArray upcomingArray, timingsArray, channelsArray;
            JSONObject upcomingEpisodes, upcomingEpisode, timingsObject, channelObject;
            for (int i=0; i < showArray.length(); i++) {
                try {
                    seriesId = showArray.getString(i);
                    // Ids starting with "EP" and the literal text "null" are skipped without a
                    // request.
                    if (seriesId.startsWith("EP") || seriesId.equals("null")) continue;
                } catch (Exception e) {
                    return new TaskResult(tvGuide.this, "JSONObject assignment error - showID", e, response);
                }
                Log.d("ShowID", seriesId);

                nameValuePairs = new ArrayList<NameValuePair>(1);
                // The body combines the series id with the location, device and daylight-saving
                // values from the login; the clickstream id is the series id with "0000" appended,
                // so an id S is sent as S0000.
                nameValuePairs.add(new BasicNameValuePair("programSeriesID", seriesId));
                nameValuePairs.add(new BasicNameValuePair("headendId", zapData.get("headendId")));
                nameValuePairs.add(new BasicNameValuePair("countryCode", zapData.get("countryCode")));
                nameValuePairs.add(new BasicNameValuePair("postalCode", zapData.get("postalCode")));
                nameValuePairs.add(new BasicNameValuePair("device", zapData.get("device")));
                nameValuePairs.add(new BasicNameValuePair("userId", "-"));
                nameValuePairs.add(new BasicNameValuePair("aid", "AFFILIATE_ID_PLACEHOLDER"));
                nameValuePairs.add(new BasicNameValuePair("DSTUTCOffset", zapData.get("DSTUTCOffset")));
                nameValuePairs.add(new BasicNameValuePair("STDUTCOffset", zapData.get("StdUTCOffset")));
                nameValuePairs.add(new BasicNameValuePair("DSTStart", zapData.get("DSTStart")));
                nameValuePairs.add(new BasicNameValuePair("DSTEnd", zapData.get("DSTEnd")));
                nameValuePairs.add(new BasicNameValuePair("clickstream[TMSID]", seriesId + "0000"));
                nameValuePairs.add(new BasicNameValuePair("clickstream[Activity_ID]", "4"));
                nameValuePairs.add(new BasicNameValuePair("clickstream[OVDID]", ""));
                nameValuePairs.add(new BasicNameValuePair("clickstream[FromPage]", "My Show"));
                nameValuePairs.add(new BasicNameValuePair("clickstream[properties][P6]", "Upcoming Episodes"));
                nameValuePairs.add(new BasicNameValuePair("clickstream[token]", zapData.get("token")));
                nameValuePairs.add(new BasicNameValuePair("clickstream[AffiliateID]", "AFFILIATE_ID_PLACEHOLDER"));
                nameValuePairs.add(new BasicNameValuePair("token", zapData.get("token")));

                // One failed series aborts the whole task; rows already saved for earlier series
                // stay in the table.
                result = fetchPage(client, res.getString(R.string.zap_API_base_URL) + "/program/overviewDetails", nameValuePairs);
                episodesResponse = result.message;
                if (! result.success) return result;
                String showName;
                try {
                    upcomingEpisodes = new JSONObject(episodesResponse);
                    showName = upcomingEpisodes.getString("seriesTitle");
                } catch (Exception e) {
                    return new TaskResult(tvGuide.this, "JSONObject assignment error - showName[" + seriesId + "]", e, episodesResponse);
                }

                // The text has the form "[2/5]: Name", counting from one over every entry in the
                // favourites array, skipped ones included; the prefix keeps it from ever equalling
                // the refresh marker.
                String[] currentShow = {"[" + (i+1) + "/" + showArray.length() + "]: " + showName};
                publishProgress(currentShow);

                try {
                    upcomingArray = upcomingEpisodes.getJSONArray("upcomingEpisodeTab");
                } catch (Exception e) {
                    return new TaskResult(tvGuide.this, "JSONObject assignment error - episodes[" + seriesId + "]", e, episodesResponse);
                }
                // A missing episodeTitle or synopsis becomes "", and a missing or false isNew is
                // stored as "OLD"; episodes without a timings array add nothing.
                for(int j=0; j<upcomingArray.length(); j++) {
                    String episodeTitle;
                    String description;
                    String showNew;
                    try {
                        upcomingEpisode = upcomingArray.getJSONObject(j);
                        episodeTitle = (upcomingEpisode.has("episodeTitle") ? upcomingEpisode.getString("episodeTitle") : "");
                        description = (upcomingEpisode.has("synopsis") ? upcomingEpisode.getString("synopsis") : "");
                        showNew = (upcomingEpisode.has("isNew") && upcomingEpisode.getBoolean("isNew") ? "NEW" : "OLD");
                        if (upcomingEpisode.has("timings")) {
                            timingsArray = upcomingEpisode.getJSONArray("timings");
                        } else {
                            timingsArray = null;
                        }
                    } catch (Exception e) {
                        return new TaskResult(tvGuide.this, "JSONObject assignment error - episode[" + seriesId + "]", e, episodesResponse);
                    }
                    if (timingsArray == null) continue;
                    for (int k=0; k<timingsArray.length(); k++) {
                        try {
                            timingsObject = timingsArray.getJSONObject(k);
                            String showTime = timingsObject.getString("time");
                            Calendar showDate = Calendar.getInstance();
                            // The time string must match the pattern exactly, for example 20:00
                            // followed by Z; a parse failure aborts the task with the series reply
                            // attached.
                            showDate.setTime(formatter.parse(showTime));
                            Date showDateD = showDate.getTime();
                            String sTime = sdfTime.format(showDateD);

                            channelsArray = timingsObject.getJSONArray("channels");
                            // The first listed channel fills the row; further channels either
                            // replace it or become alternates below.
                            channelObject = channelsArray.getJSONObject(0);
                            String channelNumber = channelObject.getString("lcn");
                            String channelName = channelsArray.getJSONObject(0).getString("callSign");
                            Program thisProgram = new Program(showDate, sTime, showName, episodeTitle, description, showNew, channelNumber, channelName);

                            //exclude past shows&episodes
                            if (! showDate.after(startAllow)) continue;
                            // -1 ends the task as a database failure; 0 is treated as no row
                            // saved, so the loop below tries each further channel until a save
                            // returns a nonzero id.
                            long programID = getDbAdapter(tvGuide.this).saveProgram(thisProgram);
                            if (programID == -1) {
                                return new TaskResult(false, "Unable to add entry. Database closed prematurely.");
                            }
                            // handle shows with multiple channels
                            // put these also in the DB, but as alt channels
                            if (channelsArray.length()>1) {
                                for (int s = 1; s < channelsArray.length(); s++) {
                                    channelObject = channelsArray.getJSONObject(s);
                                    channelNumber = channelObject.getString("lcn");
                                    channelName = channelObject.getString("callSign");
                                    // save the row with this channel instead
                                    if (programID == 0) {
                                        thisProgram.channelNum = channelNumber;
                                        thisProgram.channelName = channelName;
                                        programID = getDbAdapter(tvGuide.this).saveProgram(thisProgram);
                                        if (programID == -1) {
                                            return new TaskResult(false, "Unable to add entry. Database closed prematurely.");
                                        }
                                        // add it as an alt
                                    } else {
                                        // Channel numbers are compared as doubles so the lowest
                                        // becomes the main channel: a row saved on 12 that then
                                        // meets 5.1 is moved to 5.1 and 12 becomes an alternate,
                                        // and a later 7 is only added as an alternate. A
                                        // non-numeric number ends the task with the channel JSON
                                        // attached.
                                        try {
                                            //if the saved channelNum is greater
                                            if (Double.parseDouble(thisProgram.channelNum) > Double.parseDouble(channelNumber)) {
                                                //save this current channel as the real one
                                                getDbAdapter(tvGuide.this).updateChannel(programID, channelNumber, channelName);
                                                //and save the other as the alt one
                                                getDbAdapter(tvGuide.this).addAltChannel(programID, thisProgram.channelNum);
                                                thisProgram.channelNum = channelNumber;
                                                thisProgram.channelName = channelName;
                                                // and if its not greater
                                            } else {
                                                //just add the new channel to the alt list
                                                getDbAdapter(tvGuide.this).addAltChannel(programID, channelNumber);
                                            }
                                        } catch (Exception e) {
                                            return new TaskResult(tvGuide.this, "channelNum parsing error", e, channelObject.toString());
                                        }
                                    }
                                }
                                //update the saved row's channels using the non-HD channel list
                                if (programID != 0) {
                                    getDbAdapter(tvGuide.this).updateChannelNumbers(programID, noHDChannels);
                                }
                            }
                            // The calendar is moved to local midnight of the airing day, and the
                            // formatted day, which includes the year, is the key for that day's
                            // single header row.
                            showDate.set(Calendar.HOUR_OF_DAY, 0);
                            showDate.set(Calendar.MINUTE, 0);
                            if (!getDbAdapter(tvGuide.this).hasDate(sdfDate.format(showDate.getTime()))) {
                                //insert a pseudo program as a date placeholder for populateFields
                                Program dateProgram = new Program(showDate, (sdfDate.format(showDate.getTime())));
                                getDbAdapter(tvGuide.this).insertProgram(dateProgram);
                            }
                        } catch (Exception e) {
                            // Any malformed timing, channel or save step aborts the whole task
                            // rather than skipping the one airing.
                            return new TaskResult(tvGuide.this, "JSONObject assignment error - showTimings[" + seriesId + "]", e, episodesResponse);
                        }
                    }
                }
                String message = "REFRESH_SCREEN";
                // Sent after every series, so the list fills in while later series are still
                // downloading.
                publishProgress(message);
            }
            // From midnight of the cutoff day, the loop steps one day at a time and adds any
            // missing header. At 10:00 it runs once and covers tomorrow; at 01:00 the cutoff falls
            // on the previous day, so it runs twice and covers today and tomorrow.
            startAllow.set(Calendar.HOUR_OF_DAY, 0);
            startAllow.set(Calendar.MINUTE, 0);
            if (lastDate.after(startAllow)) {
                while (startAllow.before(lastDate)) {
                    startAllow.add(Calendar.DATE, 1);
                    if (!getDbAdapter(tvGuide.this).hasDate(sdfDate.format(startAllow.getTime()))) {
                        //insert a pseudo program as a date placeholder for populateFields
                        Program dateProgram = new Program(startAllow, (sdfDate.format(startAllow.getTime())));
                        getDbAdapter(tvGuide.this).insertProgram(dateProgram);
                    }
                }
            }

            publishProgress("REFRESH_SCREEN");
            publishProgress(res.getString(R.string.progress_parsing_done));

            // On success this is the last fetchPage result, whose message is a response body;
            // onPostExecute only reads its success flag.
            return result;
        }

        @Override
        public void onPostExecute(TaskResult result) {
            TaskResult taskResult = result;

            // another update was already running; it reports its own result
            if (taskResult == null) return;

            //mark complete
            updateRunning = false;
            // The flag is cleared before setLoading so that the populateFields call below can also
            // hide the progress bar.
            setLoading(false);

            if (taskResult.success) {
                final Resources res = getResources();
                // Counts real airings only (justAdate 0), because day headers alone do not mean
                // there are shows; with none, the OK button of the dialog opens the manage-shows
                // page in a browser.
                final Cursor cursor = dbAdapter.database.query("tvguide", new String[]{"date"}, "justAdate=?",
                        new String[]{"0"}, null, null, null);
                boolean hasData = false;
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    hasData = true;
                }
                cursor.close();

                if (!hasData) {
                    final String manageShowsURL = res.getString(R.string.zap_manageShows_url);
                    showMessageDialog(res.getString(R.string.error_toast_no_shows), res.getString(R.string.dialog_toast_no_shows_title), new Intent(Intent.ACTION_VIEW, Uri.parse(manageShowsURL)));
                }
                populateFields();
            } else {
                // Results with details first look for any app that accepts ACTION_SEND of
                // message/rfc822. Without one, three plain dialogs show the notice, the error and
                // the details; with one, a dialog offers to send a report.
                if (taskResult.hasDetails) {
                    String taskResultError = taskResult.message;
                    String taskResultDetails = taskResult.details;

                    final Resources res = getResources();
                    Log.d("TVFavesGuide", "Error: " + taskResultError);
                    Log.d("TVFavesGuide", taskResultDetails);
                    Intent messageIntent = new Intent(android.content.Intent.ACTION_SEND);
                    messageIntent.setType("message/rfc822");
                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(messageIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean isIntentSafe = activities.size() > 0;

                    if (!isIntentSafe) {
                        Log.e("TVFavesGuide", "ACTION_SEND Intent not available!");
                        Log.e("TVFavesGuide", taskResultDetails);
                        showErrorWithIntent(null, res.getString(R.string.error_no_email_intent));
                        showErrorWithIntent(null, taskResultError);
                        showErrorWithIntent(null, taskResultDetails);
                    } else {
                        new AlertDialog.Builder(tvGuide.this)
                                .setTitle(res.getString(R.string.error_dialog_title))
                                .setMessage(res.getString(R.string.error_dialog_message))
                                .setPositiveButton(res.getString(R.string.error_dialog_button_send), new ErrorReportListener(messageIntent, tvGuide.this, taskResultError, taskResultDetails))
                                .setNegativeButton(res.getString(R.string.error_dialog_button_no), new NoOpDialogListener())
                                .show();
                    }
                }
                Log.d("TVFavesGuide", "onPostExecute:" + taskResult.message);
                // Every failure also gets this message dialog, and its OK button opens the
                // settings screen only when the result asks for it.
                if (taskResult.openSettings) {
                    showErrorWithIntent(new Intent(tvGuide.this, ActivitySettings.class), taskResult.message);
                } else {
                    showErrorWithIntent(null, taskResult.message);
                }
            }
        }


        @Override
        public void onProgressUpdate(String... progress) {
            // Runs on the UI thread; the "REFRESH_SCREEN" marker rebuilds the list, and any other
            // text becomes a toast unless prefShowToast is false.
            Log.d("TVFavesGuide", "onProgressUpdate:" + String.valueOf(progress[0]));
            if (String.valueOf(progress[0]).equals("REFRESH_SCREEN")) {
                populateFields();
            } else {
                if (tvGuide.this.preferences.getBoolean("prefShowToast", true)) {
                    toast.setText(progress[0]);
                    toast.show();
                }
            }
        }
    }

    /*
    Class is used to hold the result from background tasks.
    Helps to pass more detailed error info back to the activity
	*/
    public static final class TaskResult {
        /**
         * success selects the branch in onPostExecute; in a successful fetch result message holds
         * a page body instead of a status line.
         */
        public boolean success;
        public String  message;
        public String  details;
        /**
         * hasDetails is true only for the constructors that fill details, and it is what makes
         * onPostExecute offer an error report.
         */
        public boolean hasDetails;
        /**
         * Read only in onPostExecute, where it makes the error dialog's OK button open
         * ActivitySettings.
         */
        public boolean openSettings;

        // status and message
        public TaskResult(boolean b, String msg) {
            // A plain success or failure with a message and no details; readResponse and fetchPage
            // use it with true to return a page body.
            success = b;
            message = msg;
            openSettings = false;
            hasDetails = false;
        }

        // successful
        public TaskResult() {
            // The success value returned by the check methods; the empty message is never shown.
            success = true;
            message = "";
            openSettings = false;
            hasDetails = false;
        }

        // error that opens the settings
        public TaskResult(String title, int second) {
            // The int argument is not stored; the two-argument form with a String and an int
            // exists to mark a failure that opens the settings screen.
            success = false;
            message = title;
            openSettings = true;
            hasDetails   = false;
        }

        // login error + details
        public TaskResult(String detailedError) {
            // Used when the login reply is neither a token nor a known error; the whole reply goes
            // into details.
            success = false;
            message = "Unknown Login Error";
            openSettings = false;
            details   = detailedError;
            hasDetails= true;
        }

        // exception
        public TaskResult(tvGuide context, String msg, Exception e) {
            success = false;
            message = msg;
            openSettings = false;
            // The details are the exception message and its stack trace, separated by a line of
            // three dashes.
            details = e.getMessage() + "\n---\n" + stackTraceToString(e);
            hasDetails = true;
        }

        public TaskResult(tvGuide context, String msg, Exception e, String input) {
            success = false;
            message = msg;
            openSettings = false;
            // Also appends the input that failed to parse, such as the raw JSON reply, after a
            // further separator.
            details = e.getMessage() + "\n---\n" + stackTraceToString(e) + "\n---\n" + input;
            hasDetails = true;
        }
    }

    public void setupViews() {
        // setContentView replaces every view, so each view field and listener is bound again here;
        // onCreate and onConfigurationChanged both depend on that.
        setContentView(R.layout.main);
        showList = (ListView)findViewById(R.id.showList);
        reloadButton = (Button)findViewById(R.id.buttonReload);
        RadioButton newButton = (RadioButton)findViewById(R.id.radioNew);
        RadioButton allButton = (RadioButton)findViewById(R.id.radioAll);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // Exactly one radio button is checked, matching showOnlyNew.
        newButton.setChecked(showOnlyNew);
        allButton.setChecked(!showOnlyNew);
        searchText = (TextView)findViewById(R.id.searchText);
        reloadButton.setOnClickListener(reloadListener);
        newButton.setOnClickListener(radioNewListener);
        allButton.setOnClickListener(radioAllListener);
        // Passing updateRunning keeps the progress bar showing when the views are rebuilt during a
        // fetch.
        setLoading(updateRunning);
        // Needs showList, which was looked up above.
        populateFields();
        boolean disableAds = preferences.getBoolean("prefDisableAds", false);
        // Runs last because the ad view belongs to the layout just inflated.
        setAdsEnabled(! disableAds);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("TVFavesGuide", "onConfigurationChanged");
        // hide the ads before re-creating the views
        setAdsEnabled(false);
        // re-create the views
        setupViews();
    }

    @Override
    public void onPause() {
        // Only an ad that was started is paused.
        if (adsShown) {
            if (adView != null) {
                //pause the ads
                adView.pause();
                Log.d("TVFavesGuide", "ads paused");
            }
        }
        super.onPause();
    }

    /** Called when the activity is resumed */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("TVFavesGuide", "onResume");
        // The ad state is set again whenever the ads are off, have no view, or are disabled in the
        // preferences, which may have changed in the settings screen; otherwise the running ad is
        // resumed.
        if (! adsShown || adView == null || preferences.getBoolean("prefDisableAds", false)) {
            setAdsEnabled((! preferences.getBoolean("prefDisableAds", false)));
        } else {
            //resume the ads
            adView.resume();
            Log.d("TVFavesGuide", "Ads resumed");
        }
        // The list is rebuilt on each resume, so shows that ended while the activity was away
        // disappear.
        populateFields();
    }

    public OnClickListener reloadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TVFavesGuide", "reloadClick");
            // The progress bar appears before the task starts; the argument is only used in log
            // lines.
            setLoading(true);
            // A new task is made on every click because an AsyncTask can run only once.
            updateTask = new FetchTask().execute("reloadButton");
        }
    };

    public OnClickListener radioNewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TVFavesGuide", "radioButtonNewClickListener");
            // Only the in-memory filter changes; the list is rebuilt from the table without a
            // download.
            showOnlyNew = true;
            populateFields();
        }
    };

    public OnClickListener radioAllListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("TVFavesGuide", "radioButtonAllClickListener");
            // Same as the NEW button but with the filter off, so every row that has not ended is
            // listed.
            showOnlyNew = false;
            populateFields();
        }
    };

    /** Inflate the menu when the menu button pressed */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.optionsmenu, menu);
        return true;
    }

    /** Respond to menu item selection */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked separately, and true is returned for every item, unknown ones
        // included.
        final int itemId = item.getItemId();
        if (itemId == R.id.menuPrefs) {
            startActivity(new Intent(this, ActivitySettings.class));
            Log.d("TVFavesGuide","MenuPrefs starting Prefs");
        }
        if (itemId == R.id.menuColours) {
            startActivity(new Intent(this, ActivityColours.class));
            Log.d("TVFavesGuide","MenuPrefs starting Colours");
        }
        if (itemId == R.id.menuShows) {
            final Resources res = getResources();
            final String manageShowsURL = res.getString(R.string.zap_manageShows_url);
            // Two toasts are queued before the browser opens the manage-shows page.
            Toast.makeText(getBaseContext(), res.getString(R.string.toast_redirect_shows), Toast.LENGTH_LONG).show();
            Toast.makeText(getBaseContext(), res.getString(R.string.toast_make_sure_you_are_logged_in), Toast.LENGTH_LONG).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manageShowsURL)));
            Log.d("TVFavesGuide","MenuPrefs starting shows");
        }
        if (itemId == R.id.menuHelp) {
            startActivity(new Intent(this, ActivityHelp.class));
            Log.d("TVFavesGuide", "MenuPrefs starting Help");
        }
        if (itemId == R.id.menuSearch) {
            // Search results come back as a new ACTION_SEND... ACTION_SEARCH intent handled in
            // onCreate.
            onSearchRequested();
            Log.d("TVFavesGuide", "MenuPrefs starting Search");
        }
        return true;
    }

    /**
     * Populate the table widget with the values that should be visible
     */
    public void populateFields(){
        Log.d("TVFavesGuide", "populateFields");
        // The progress bar stays visible while the table is read; the last line hides it again
        // unless a fetch is running.
        setLoading(true);
        final ProgramDatabase dbAdapter = getDbAdapter(this);
        final String[] columns = {"_id", "showDate", "showTime", "name", "episode", "description", "runTime",
                "showNew", "channelNum", "altChannels", "channelName", "justAdate", "date"};
        Cursor cursor;
        // With no query every row is listed; with one, all day headers plus rows whose name or
        // episode contains the query, through SQLite LIKE, which ignores ASCII case. Rows are
        // ordered by date, time text and numeric channel.
        if (dbAdapter.searchQuery.equals("")) {
            cursor = dbAdapter.database.query("tvguide", columns, null, null, null, null,
                    "showDate, showTime, Cast(channelNum as double)");
        } else {
            cursor = dbAdapter.database.query("tvguide", columns, "justAdate=? OR name LIKE ? OR episode LIKE ?",
                    new String[]{"1", "%" + dbAdapter.searchQuery + "%", "%" + dbAdapter.searchQuery + "%"},
                    null, null, "showDate, showTime, Cast(channelNum as double)");
        }
        startManagingCursor(cursor);
        Calendar showStartTime;
        Calendar showEndTime;
        Calendar now;
        boolean justDate;
        boolean start;
        // alt flips at each new start time so shading alternates by time slot, and restarts after
        // each day header; start marks the first row of each slot.
        boolean alt = false;
        String prevTime = "";

        int showDateID = cursor.getColumnIndex("showDate");
        int showTimeID = cursor.getColumnIndex("showTime");
        int nameID = cursor.getColumnIndex("name");
        int episodeID = cursor.getColumnIndex("episode");
        int descriptionID = cursor.getColumnIndex("description");
        int runTimeID = cursor.getColumnIndex("runTime");
        int showNewID = cursor.getColumnIndex("showNew");
        int channelNumID = cursor.getColumnIndex("channelNum");
        int altChannelsID = cursor.getColumnIndex("altChannels");
        int channelNameID = cursor.getColumnIndex("channelName");
        int justADateID = cursor.getColumnIndex("justAdate");
        int dateID = cursor.getColumnIndex("date");

        shows.clear();
        now = Calendar.getInstance();
        showStartTime = Calendar.getInstance();
        showEndTime = Calendar.getInstance();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // The stored time has its year replaced by the current year, or by the next year when
            // it is December now and the row falls in January.
            long dateAsLong = cursor.getLong(showDateID);
            showEndTime.setTimeInMillis(dateAsLong);
            //set the current year
            showEndTime.set(Calendar.YEAR, now.get(Calendar.YEAR));
            //if the current month is Dec and the month of the time is Jan
            if (now.get(Calendar.MONTH) == 11 && showEndTime.get(Calendar.MONTH) == 0) {
                //add a year to the date
                showEndTime.set(Calendar.YEAR, now.get(Calendar.YEAR) + 1);
            }
            showStartTime.setTimeInMillis(showEndTime.getTimeInMillis());
            final String showRunTime = cursor.getString(runTimeID);
            // The duration comes from a runtime such as "(30min". With no match, or a bad number,
            // it defaults to 60 minutes. A day header lasts the whole day, so it stays above that
            // day's shows.
            int showDuration = cursor.getInt(justADateID) == 1 ? 24 * 60 : 60;
            // The pattern only needs "(" followed by digits and "min", so a runtime of "(45min)"
            // gives 45; a null runtime keeps the default.
            if (showRunTime != null) {
                Matcher m = Pattern.compile("\\(([0-9]+)min").matcher(showRunTime);
                // If the pattern match fails, a fixed runtime of 60mins is assumed
                if (m.find()) {
                    try {
                        showDuration = Integer.parseInt(m.group(1));
                    } catch (Exception e) {
                        Log.d("TVFavesGuide", "showDuration int, not an int!:" + String.valueOf(m.group(1)));
                        showDuration = 60;
                    }
                }
            }
            // A row stays only while its end is after now: a 30-minute show starting at 20:00 is
            // listed at 20:29 and dropped at 20:30.
            showEndTime.add(Calendar.MINUTE, showDuration);
            //if the show has not ended yet
            if (showEndTime.after(now)) {
                justDate = cursor.getInt(justADateID) == 1;
                if (justDate) {
                    shows.add(new Program(showStartTime, cursor.getString(dateID)));
                    alt = false;
                } else {
                    //skip non-NEW shows if we're set to show only NEW shows
                    if (!showOnlyNew | cursor.getString(showNewID).equals("NEW")) {
                        start = true;
                        String showTime = cursor.getString(showTimeID);
                        // A row with the same time text as the previous listed row joins its slot,
                        // so start is false and alt is not flipped.
                        if (showTime.equals(prevTime)) {
                            start = false;
                        } else {
                            alt = !alt;
                        }
                        //a separate copy of the start time for this row
                        Calendar startTimeClone = Calendar.getInstance();
                        startTimeClone.setTimeInMillis(showStartTime.getTimeInMillis());
                        shows.add(new Program(
                                startTimeClone,
                                showTime,
                                cursor.getString(nameID),
                                cursor.getString(episodeID),
                                cursor.getString(descriptionID),
                                cursor.getString(runTimeID),
                                cursor.getString(showNewID),
                                cursor.getString(channelNumID),
                                cursor.getString(altChannelsID),
                                cursor.getString(channelNameID),
                                start,
                                alt));
                        prevTime = showTime;
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        stopManagingCursor(cursor);
        // The first visible index is restored after the adapter is replaced; when rows above it
        // were dropped, that index shows a later row.
        Integer pos = showList.getFirstVisiblePosition();
        ProgramAdapter adapter = new ProgramAdapter(this, shows, showOnlyNew);
        showList.setAdapter(adapter);
        showList.setSelection(pos);
        if (!updateRunning) setLoading(false);
    }

    public TaskResult readResponse(HttpResponse response) {
        // The body is written to tempData.html in the app's data folder, overwriting the previous
        // download.
        String filename = "data/data/" + getBaseContext().getPackageName() + "/tempData.html";
        InputStream content;
        try {
            content = response.getEntity().getContent();
        } catch (Exception e) {
            return new TaskResult(this, "readClient InputStream exception", e);
        }
        int full_size = 0;
        // The body is buffered to a file first, and the total size is used to presize the
        // builder. Each readLine call drops the line breaks, so the returned text is joined
        // without newlines. Both streams are closed even when the download fails.
        try (content; OutputStream output = new FileOutputStream(new File(filename), false)) {
            byte buffer[] = new byte[1024];
            int n;
            while ((n = content.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                full_size += n;
            }
        } catch (IOException e) {
            // The exception message plus stack trace is matched against known phrases; the first
            // match returns a short translated message with a try-again note and no details, and
            // anything else returns a detailed result.
            final Resources res = getResources();
            final String[][] ioErrors = {{"reset by peer", res.getString(R.string.conn_error_reset_by_peer)},
                                         {"timed out", res.getString(R.string.conn_error_timed_out)},
                                         {"No route to host", res.getString(R.string.conn_error_no_route)},
                                         {"Chunked stream ended unexpectedly", res.getString(R.string.conn_error_stream_ended)}};
            for (String[] ioError : ioErrors) {
                if (Pattern.compile(ioError[0], 0).matcher(e.getMessage() + stackTraceToString(e)).find()) {
                    return new TaskResult(false, ioError[1] + " " + res.getString(R.string.conn_error_try_again_later));
                }
            }
            return new TaskResult(this, "readClient IOException", e);
        }

        try {
            InputStream input = new FileInputStream(filename);
            BufferedReader r = new BufferedReader(new InputStreamReader(input));
            // full_size is a byte count, used only as the starting capacity of the builder.
            StringBuilder total = new StringBuilder(full_size);
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            input.close();
            // A successful read carries the whole body in message, and fetchPage passes it on
            // unchanged.
            return new TaskResult(true, total.toString());
        } catch (Exception e) {
            return new TaskResult(this, "readClient exception", e);
        }
    }

    /**
     * Shows the message under the error title; a non-null intent is started when OK is pressed.
     */
    public void showErrorWithIntent(final Intent intent, String message) {
        final Resources res = getResources();
        showMessageDialog(message, res.getString(R.string.dialog_error_title), intent);
    }

    public void showMessageDialog(String message, String errorTitle, final Intent intent) {
        final Resources res = getResources();
        // Each call opens its own dialog, so several calls in a row stack dialogs on top of each
        // other.
        new AlertDialog.Builder(this)
                .setTitle(errorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(res.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }

    public static ProgramDatabase getDbAdapter(tvGuide activity) {
        // These static helpers let the task code reach the activity's fields through the activity
        // passed in.
        return activity.dbAdapter;
    }

    /**
     * Whether the background update task is running.
     */
    public static boolean isUpdateRunning(tvGuide activity) {
        // True from setUpdateRunning until onPostExecute of the running task clears it.
        return activity.updateRunning;
    }

    /**
     * Marks the background update task as running.
     */
    public static void setUpdateRunning(tvGuide activity) {
        activity.updateRunning = true;
    }

    /** Does nothing with the given message. */
    public static void ignoreMessage(tvGuide activity, String message) {
    }

    /**
     * Check that the device has a data connection available.
     * On a plane in flight mode, for example
     */
    public static TaskResult checkNetwork(tvGuide context) {
        // Only the CONNECTED state passes, so a connection still being set up counts as no
        // internet.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return new TaskResult();
        }
        return new TaskResult(false, context.getResources().getString(R.string.error_no_internet));
    }

    /**
     * Check that the user has put their
     * credentials in the settings
     */
    public static TaskResult checkCredentials(tvGuide context) {
        String username = context.preferences.getString("prefUsername","");
        String password = context.preferences.getString("prefPassword","");
        // Either value empty gives a failure that opens the settings screen; both must be set.
        if (username.equals("") | password.equals("")) {
            Log.d("TVFavesGuide", "No user|pass");
            return new TaskResult(context.getResources().getString(R.string.error_user_pass_not_set), 0);
        }
        return new TaskResult();
    }
	
    public TaskResult fetchPage(HttpClient client, String url, ArrayList<NameValuePair>nameValuePairs) {
        Log.d("TVFavesGuide", "getPageUrl Start: " + url);
        TaskResult result;
        String response;
        final Resources res = tvGuide.this.getResources();
        try {
            Log.d("TVFavesGuide", "getPageUrl POST");
            // The pairs are sent as a UTF-8 form-encoded POST with the user agent from the
            // resources.
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            request.setHeader("User-Agent", res.getString(R.string.userAgent));

            result = readResponse(client.execute(request));
            if (! result.success) return result;
            response = result.message;

        } catch (ClientProtocolException e) {
            Log.d("TVFavesGuide", "getPageUrl CPexception:" + e.getMessage());
            e.printStackTrace();
            return new TaskResult(this, "getPageUrl CPexception", e);
        } catch (IOException e) {
            Log.d("TVFavesGuide", "getPageUrl IOexception:" + e.getMessage());
            // Known failure phrases, matched in order against the message plus stack trace, give a
            // short translated message; an unmatched IOException returns the full details.
            final String[][] ioErrors = {{"timed out", res.getString(R.string.conn_error_timed_out)},
                                         {"UnknownHostException", res.getString(R.string.conn_error_unknown_host)},
                                         {"refused", res.getString(R.string.conn_error_connection_refused)},
                                         {"reset by peer", res.getString(R.string.conn_error_reset_by_peer)},
                                         {"No route to host", res.getString(R.string.conn_error_no_route)},
                                         {"The target server failed to respond", res.getString(R.string.conn_error_target_server_failed_to_respond)}};
            for (String[] ioError : ioErrors) {
                if (Pattern.compile(ioError[0], 0).matcher(e.getMessage() + getExceptionText(tvGuide.this, e)).find()) {
                    return new TaskResult(false, ioError[1] + " " + res.getString(R.string.conn_error_try_again_later));
                }
            }
            e.printStackTrace();
            return new TaskResult(this, "getPageUrl IOexception", e);
        } catch (Exception e) {
            Log.d("TVFavesGuide", "getPageUrl Exception:" + e.getMessage());
            e.printStackTrace();
            return new TaskResult(this, "getPageUrl Exception", e);
        }
        if (response.equals(null)) {
            return new TaskResult(false, "Page request returned null");
        }
        Log.d("TVFavesGuide", "getPageUrl OK");
        // The body read by readResponse is wrapped again as a successful result.
        return new TaskResult(true, response);
    }

    public static TaskResult checkLoginResponse(tvGuide context, String response) {
        // The prefix must match exactly, so a body starting {"token": passes while one starting
        // with a space or another key does not.
        if (response.startsWith("{\"token\":")) {
            Log.d("TVFavesGuide", "Login OK");
            return new TaskResult();
        } else {
            Log.d("TVFavesGuide", "Login Failed");
            if (response.contains("Invalid Username or Password")) {
                final Resources res = context.getResources();
                final String resourceString = res.getString(R.string.error_login_failed);
                Log.d("TVFavesGuide", resourceString);
                // Rejected credentials give a settings-opening failure with the translated text.
                return new TaskResult(resourceString, 0);
            }
            final Pattern warning = Pattern.compile("Mobile Hotspot", 0);
            if (warning.matcher(response).find()) {
                return new TaskResult(false, context.getResources().getString(R.string.error_mobile_hotspot));
            }
            // Any other reply becomes the unknown-login result, with the whole body kept as
            // details for a report.
            return new TaskResult(response);
        }
    }

    /** gets the text representation of the stackTrace */
    public static String getExceptionText(tvGuide context, IOException ioException) {
        // Gives the same text as stackTraceToString, which fetchPage matches error phrases
        // against.
        return stackTraceToString(ioException);
    }

    public static String stackTraceToString(Exception exception) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The trace is printed into an in-memory writer instead of the log, so it can be matched
        // and attached to reports.
        exception.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static HashSet getStringSet(tvGuide context, String key) {
        HashSet<String> set = new HashSet<String>();
        // Entries are split on commas with empty ones dropped and no trimming: "a,,b" gives {a,
        // b}, "a, b" gives "a" and " b", and an unset preference gives an empty set.
        for (String showName : context.preferences.getString(key, "").split(",")) {
            if (! showName.equals("")) set.add(showName);
        }
        return set;
    }

    @SuppressLint("SpellCheckingInspection")
    public static String getDeviceInfo(Context context) {
        String model = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        String packageName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On success this equals the context's own package name; a lookup failure puts "Error"
            // plus the message in its place.
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            packageName = String.valueOf("Error" + e.getMessage());
        }

        // Builds one key:value pair per line; zipCode prints as "null" before any successful
        // login.
        return "phone_model:" + model + "\n" +
                "android_version:" + androidVersion + "\n" +
                "app_version:" + getVersionInfo(context) + "\n" +
                "app_packagename:" + packageName + "\n" +
                "ZipCode:" + zipCode;
    }

    public static String getVersionInfo(Context context) {
        String versionName;
        String versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "Error" + e.getMessage();
        }
        // Formats as name[code], or "Error" plus the message when the package lookup fails.
        return versionName + "[" + versionCode + "]";
    }

    public void setAdsEnabled(boolean enabled) {
        // Looked up on each call because setupViews can replace the layout that holds the view.
        adView = (AdView) this.findViewById(R.id.adView);

        // A new ad loads only on a change from hidden to shown, so repeated calls with true load
        // one ad.
        if (enabled && ! this.adsShown) {
            adView.setEnabled(true);
            adView.setVisibility(View.VISIBLE);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = new AdRequest(builder);
            adView.loadAd(adRequest);
            Context context = getBaseContext();
            Log.d("TVFavesGuide", "Ads started - Test Device:" + String.valueOf(adRequest.isTestDevice(context)));
        }
        if ( ! enabled && this.adsShown ) {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
            Log.d("TVFavesGuide", "Ads destroyed");
        }
        // if ads disabled, but visible, hide them
        if ( ! enabled && adView.getVisibility() == View.VISIBLE ) {
            adView.setVisibility(View.GONE);
        }
        // adsShown always ends equal to the requested state, which onPause, onResume and onDestroy
        // rely on.
        this.adsShown = enabled;
    }

}
