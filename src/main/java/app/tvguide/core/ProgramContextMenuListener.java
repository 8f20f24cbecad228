/*
 * Builds the long-press menu for a programme row. The header shows the show name and the channel
 * as displayed, followed by reminder, exclude and cancel entries ordered 1, 2 and 3. The listener
 * passes itself to the reminder and exclude handlers, which read its adapter and position.
 */
package app.tvguide.core;

import android.content.res.Resources;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renroZo.tvGuide.R;

public final class ProgramContextMenuListener implements View.OnCreateContextMenuListener
{
	public final ProgramAdapter adapter;
	public final int position;
	public final Program program;
	
	public ProgramContextMenuListener(final ProgramAdapter adapter, final Program program, final int position)
	{
		this.adapter = adapter;
		this.program = program;
		this.position = position;
	}
	
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) 
	{
		//Context menu for list rows
		final TextView channel = (TextView)v.findViewById(R.id.channel);

		final Resources res = v.getResources();

		menu.setHeaderTitle(program.name + " [" + channel.getText() + "]");
		
		final int grp = 0;
		
		// The cancel entry has no click listener.
		menu.add(grp, 0, 3, res.getString(R.string.ctx_cancel));
		MenuItem exclude = menu.add(grp, position, 2, res.getString(R.string.ctx_exclude_channel) + " " + channel.getText());
		MenuItem reminder = menu.add(grp, position, 1, res.getString(R.string.ctx_add_reminder));
		
		exclude.setOnMenuItemClickListener(new ExcludeChannelListener(this));
		reminder.setOnMenuItemClickListener(new AddReminderListener(this));
	}
}
