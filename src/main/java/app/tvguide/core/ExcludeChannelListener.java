/*
 * Adds the chosen row's channel to the comma-separated "prefExcludedChannels" preference and skips
 * channels already listed. The number is normalised first, so one channel written two ways is
 * stored only once.
 */
package app.tvguide.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import strings.ListJoiner;

public final class ExcludeChannelListener implements MenuItem.OnMenuItemClickListener
{ 
	public final ProgramContextMenuListener menuListener;

	public ExcludeChannelListener(final ProgramContextMenuListener menuListener)
	{
		this.menuListener = menuListener;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) 
	{ 
		final Program p = menuListener.adapter.programs.get(menuListener.position);

		Log.d("TVFavesGuide", "Exclude:" + p.channelNum);

		if(p.channelNum != null)
		{
			// Parsing normalises the number, e.g. "07" becomes "7.0" and then "7"; a channel that is
			// not a number is kept as it is.
			String channelStr = p.channelNum;

			try
			{
				final double channel = Double.parseDouble(p.channelNum);

				channelStr = String.valueOf(channel);
			}

			catch(final NumberFormatException e)
			{
			}

			// Only whole numbers lose the trailing ".0"; a channel such as "7.5" keeps its
			// decimal.
			if(channelStr.endsWith(".0"))
			{
				channelStr = channelStr.substring(0, channelStr.length() - 2);
			}

			final String excluded = PreferenceManager.getDefaultSharedPreferences(menuListener.adapter.context)
					.getString("prefExcludedChannels", "");

			//--Already excluded
			for(final String existing: excluded.split(","))
			{
				if(existing.equals(channelStr))
				{
					return true;
				}
			}

			// The first entry is stored on its own, so the list never starts with a comma.
			final String updated = !excluded.equals("") ? ListJoiner.join(excluded, ",", channelStr) : channelStr;

			final SharedPreferences.Editor editor = 
					PreferenceManager.getDefaultSharedPreferences(menuListener.adapter.context).edit();
			editor.putString("prefExcludedChannels", updated);
			editor.commit();

			return true;
		}

		// A row with no channel number saves nothing, but the click still counts as handled.
		return true; 
	}
}
