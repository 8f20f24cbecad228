/*
 * Handles the add-reminder menu choice for a programme row by opening a calendar edit screen for
 * that show. It looks the Program up through the shared ProgramContextMenuListener and fills the
 * intent with title, location, episode, start time and an end time built from minutes parsed out
 * of the run-time text.
 */
package app.tvguide.core;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.renroZo.tvGuide.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddReminderListener implements MenuItem.OnMenuItemClickListener
{ 
	public final ProgramContextMenuListener menuListener;

	public AddReminderListener(final ProgramContextMenuListener menuListener)
	{
		this.menuListener = menuListener;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item)
	{ 
		// The programme is read again from the adapter list at the menu's row position, not taken
		// from the listener's program field.
		final Program p = menuListener.adapter.programs.get(menuListener.position);

		Log.d("TVFavesGuide", "Add reminder:" + String.valueOf(item.getItemId()));

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", p.name + " [" + p.channelNum + " " + p.channelName + "]");
		intent.putExtra("eventLocation", p.channelNum + " " + p.channelName);
		intent.putExtra("description", p.episode);
		intent.putExtra("beginTime", p.showDate.getTimeInMillis());

		// For a run time such as "(45 min)" the group captures 45, so the end is 45 × 60 000 = 2
		// 700 000 ms after the start. If there is no match, or the digits do not parse as an int,
		// the 60-minute default stays.
		final Pattern r = Pattern.compile("\\(([0-9]+)\\s?min");
		final Matcher m = r.matcher(p.runTime);
		int showDuration = 60;

		if(m.find())
		{
			try
			{
				showDuration = Integer.parseInt(m.group(1));
			}

			catch(final Exception e)
			{
				Log.d("TVFavesGuide", "showDuration int, not an int!:" + String.valueOf(m.group(1)));
			}
		}

		else
		{
			Log.d("TVFavesGuide", "no match on showDuration:" + String.valueOf(p.runTime));
		}

		intent.putExtra("endTime", p.showDate.getTimeInMillis() + (showDuration * 60 * 1000));

		// If no activity accepts the intent, a long toast is shown and the exception goes no
		// further.
		try
		{
			menuListener.adapter.context.startActivity(intent);
		}
		
		catch(Exception e)
		{
			Toast.makeText(menuListener.adapter.context, 
					menuListener.adapter.context.getResources().getString(R.string.toast_unable_to_launch_calendar), 
					Toast.LENGTH_LONG).show();
		}

		// True marks the click as handled in every case.
		return true; 
	}
}
