/*
 * List adapter that draws Program entries either as date header rows or as programme rows, and
 * shows or hides a programme's description when its row is tapped. The constructor loads colours,
 * font sizes and the non-HD channel set from default preferences into static fields, so the most
 * recently built adapter sets the styling used by every instance. Because getView reuses recycled
 * rows, each branch resets what the other branch may have left behind. Programme rows get a new
 * ProgramContextMenuListener carrying the row position, and the menu actions use that position to
 * find the programme again.
 */
package app.tvguide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renroZo.tvGuide.R;

import text.ChannelLabels;

import java.util.ArrayList;
import java.util.HashSet;

public final class ProgramAdapter extends BaseAdapter implements View.OnClickListener
{     
	/**
	 * Static styling shared by all adapters; only the constructor writes it and getView reads it.
	 */
	public static float showNameFontSize;
	public static float fontSize;
	public static float dateFontSize;
	public static float timeColWidth;
	public static float channelColWidth;
	public static int backColour;
	public static int altBackColour;
	public static int dateBackColour;
	public static int newBackColour;
	public static int textColour;
	public static int showNameColour;

	/**
	 * Raw channel strings from the "prefNonHDChannels" preference; rows and alternate channels
	 * found here are shown with an SD mark.
	 */
	public static HashSet nonHdChannels;

	public boolean highlightNew;
	public ArrayList<Program> programs;
	public Context context;
	public SharedPreferences prefs; 

	public ProgramAdapter(final Context context, final ArrayList<Program> programs, final boolean highlightNew)
	{
		this.context = context;
		this.programs = programs;

		this.highlightNew = highlightNew;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		final Resources res = context.getResources();

		// Each colour falls back to the theme's resource colour when no preference has been saved.
		backColour = prefs.getInt("colourBack", 
				res.getColor(R.color.colourBack, context.getTheme()));
		altBackColour = prefs.getInt("colourAltBack", 
				res.getColor(R.color.colourAltBack, context.getTheme()));
		dateBackColour = prefs.getInt("colourDateBack", 
				res.getColor(R.color.colourDateBack, context.getTheme()));
		newBackColour = prefs.getInt("colourNewBack", 
				res.getColor(R.color.colourNewBack, context.getTheme()));
		textColour = prefs.getInt("colourText", 
				res.getColor(R.color.colourText, context.getTheme()));
		showNameColour = prefs.getInt("colourShowName", 
				res.getColor(R.color.colourShowName, context.getTheme()));

		// The preference is stored as a string, so a value that is not an integer makes parseInt
		// throw and the constructor fail.
		fontSize = Integer.parseInt(prefs.getString("prefFontSize", res.getString(R.string.defaultFontSize)));
		showNameFontSize = fontSize + Integer.parseInt(res.getString(R.string.fontSizeOffsetShowName));
		dateFontSize = fontSize + Integer.parseInt(res.getString(R.string.fontSizeOffsetDate));

		// Column widths are given for the default font size and scaled by chosen/default. For
		// example, a width of 50 at default 12 becomes 75 at size 18.
		timeColWidth = ((float)Integer.parseInt(res.getString(R.string.timeColWidth)) / 
				(float)Integer.parseInt(res.getString(R.string.defaultFontSize))) * fontSize; 

		channelColWidth =  ((float)Integer.parseInt(res.getString(R.string.channelColWidth)) / 
				(float)Integer.parseInt(res.getString(R.string.defaultFontSize))) * fontSize; 


		//--Set up non HD channels
		final HashSet<String> channels = new HashSet<>();

		final String channelList = prefs.getString("prefNonHDChannels", "");
		final String[] parts = channelList.split(",");

		for(String channel: parts)
		{
			// Empty entries from an empty preference or doubled commas are dropped, so an empty
			// preference gives an empty set.
			if(!channel.equals(""))
			{
				channels.add(channel);
			}
		}

		nonHdChannels = channels;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final Resources res = context.getResources();

		final Program program = programs.get(position);

		View v = convertView;

		if (v == null)
		{
			final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.listrow, null);
		}

		final TextView date = (TextView)v.findViewById(R.id.showDate);
		final TextView time = (TextView)v.findViewById(R.id.time);
		final TextView runTime = (TextView)v.findViewById(R.id.runTime);
		final TextView channel = (TextView)v.findViewById(R.id.channel);
		final TextView showName = (TextView)v.findViewById(R.id.showName);
		final TextView episode = (TextView)v.findViewById(R.id.episode);
		final TextView description = (TextView)v.findViewById(R.id.showDesc);

		final RelativeLayout main = (RelativeLayout)v.findViewById(R.id.mainLayout);
		final TableLayout showTable = (TableLayout) v.findViewById(R.id.showTable);

		final boolean dateOnly = program.dateOnly;

		if(dateOnly)
		{
			date.setText(program.date);
			date.setTextColor(textColour);
			date.setTextSize(dateFontSize);

			// The description is cleared so that onClick ignores taps on this row, because a
			// recycled row can still carry this adapter as its click listener.
			description.setText("");
			description.setTextColor(textColour);

			date.setVisibility(View.VISIBLE);
			showTable.setVisibility(View.GONE);
			description.setVisibility(View.GONE);

			main.setBackgroundColor(dateBackColour);
			// Removes any menu listener left on a recycled row, so date headers get no context
			// menu.
			main.setOnCreateContextMenuListener(null);
		}

		else
		{
			date.setVisibility(View.GONE);
			showTable.setVisibility(View.VISIBLE);

			// The time column keeps its space but stays hidden unless the programme is marked
			// excluded.
			if(!program.excluded)
			{
				time.setVisibility(View.INVISIBLE);
			}

			else
			{
				time.setVisibility(View.VISIBLE);
			}

			time.setText(program.showTime);
			time.setTextColor(textColour);
			time.setTextSize(fontSize);
			time.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeColWidth, res.getDisplayMetrics()));

			runTime.setText(program.runTime);
			runTime.setTextColor(textColour);
			runTime.setTextSize(fontSize);
			runTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, channelColWidth, res.getDisplayMetrics()));

			String chNum = program.channelNum;
			chNum = nonHdChannels.contains(chNum) ? ChannelLabels.withSuffix(chNum, "SD") : chNum;

			channel.setText(chNum + " " + program.channelName);
			// The tag keeps the unmarked number, while the visible text may carry the SD mark.
			channel.setTag(program.channelNum);
			channel.setTextColor(textColour);
			channel.setTextSize(fontSize);
			channel.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					channelColWidth, res.getDisplayMetrics()));

			showName.setText(program.name);
			showName.setTextColor(showNameColour);
			showName.setTextSize(showNameFontSize);

			episode.setText(program.episode);
			episode.setTextColor(textColour);
			episode.setTextSize(fontSize);

			String desc;

			if(program.altChannels.equals(""))
			{
				desc = program.description;
			}

			else
			{
				//--Mark non HD alternate channels, then join them back with commas
				final ArrayList<String> channels = new ArrayList<>();

				for(String alt: program.altChannels.split(","))
				{
					if(nonHdChannels.contains(alt))
					{
						alt = ChannelLabels.withSuffix(alt, "SD");
					}

					channels.add(alt);
				}

				final StringBuilder joined = new StringBuilder();
				// The first flag keeps a comma off the front, so "5" and "7" join as "5,7".
				boolean first = true;

				for(final String alt: channels)
				{
					if(first)
					{
						joined.append(alt);
						first = false;
						continue;
					}

					joined.append(",");
					joined.append(alt);
				}

				desc = program.description + "\n\nAlternate Channels: [" + joined.toString() + "]";
			}


			description.setText(desc);
			description.setTextColor(textColour);
			// Every programme row starts collapsed, and onClick expands it.
			description.setVisibility(View.GONE);
			description.setTextSize(fontSize);

			// The background follows the selected flag. A NEW show then overrides it with the
			// new-show colour when highlightNew is false.
			main.setBackgroundColor(program.selected ? backColour : altBackColour);

			if(program.showNew.equals("NEW") && !highlightNew)
			{
				main.setBackgroundColor(newBackColour);
			}

			main.setOnClickListener(this);
			// A fresh listener on each bind ties the menu to this row's current position, since
			// the view may later be reused for another row.
			main.setOnCreateContextMenuListener(new ProgramContextMenuListener(this, program ,position));
		}

		main.setTag(position);

		return v;
	}

	@Override
	public int getCount() 
	{
		return programs.size();
	}

	@Override
	public Object getItem(int pos) 
	{
		return programs.get(pos);
	}

	@Override
	public long getItemId(int pos) 
	{
		return pos;
	}

	@Override
	public final void onClick(final View v)
	{
		// v is the row's main layout, so the lookup finds that row's own description view.
		final TextView description = (TextView)v.findViewById(R.id.showDesc);

		// Rows with empty description text, such as date headers, never toggle.
		if(!description.getText().equals(""))
		{
			if(description.getVisibility() == View.GONE)
			{
				description.setVisibility(View.VISIBLE);
			}

			else
			{
				description.setVisibility(View.GONE);
			}
		}
	}

}
