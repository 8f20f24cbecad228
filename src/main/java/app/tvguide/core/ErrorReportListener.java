/*
 * Sends an error report by email when its dialog button is pressed, using an email intent, note
 * and stack trace supplied by the caller. onClick adds the recipient, subject, device info and
 * note. It then tries to save the trace to a file in a package-named folder on external storage
 * and attach it. If any step of that fails, the trace is put in the message body instead. The
 * intent is always shown through a chooser.
 */
package app.tvguide.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renroZo.tvGuide.R;
import com.renroZo.tvGuide.tvGuide;

import java.io.File;
import java.io.FileOutputStream;

public final class ErrorReportListener implements DialogInterface.OnClickListener
{
	public final String note;
	public final String trace;
	public final Intent emailIntent;
	public final tvGuide activity;
	
	public ErrorReportListener(final Intent emailIntent, final tvGuide activity, final String note, final String trace)
	{
		this.activity = activity;
		this.emailIntent = emailIntent;
		this.note = note;
		this.trace = trace;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		String content = "Error Report\n------------\n";

		final Resources r = activity.getResources();

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{r.getString(R.string.supportEmailLink)});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.error_email_subject) + " [TVFavesGuide]" );

		content += tvGuide.getDeviceInfo(activity.getBaseContext()) + "\n\n";
		content += "Note\n----\n" + note + "\n\n";

		try
		{
			final File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
					"/" + activity.getBaseContext().getPackageName());

			// If the folder cannot be made, opening the stream below throws, and the catch puts
			// the trace inline.
			root.mkdirs();

			final File errorFile = new File(root, "tvGuideTrace.txt");

			try(final FileOutputStream fout = new FileOutputStream(errorFile))
			{
				fout.write(trace.getBytes());
			}

			// This line is reached only after the file has been written and its stream closed, so
			// the attached file holds the whole trace.
			final Uri uri = Uri.fromFile(errorFile);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

			content += "Trace [Attached]";
		}

		catch(final Exception e)
		{
			Log.e("TVFavesGuide", "Error writing:" + e.getMessage());
			e.printStackTrace();

			// The body then holds the full trace, so the report still carries it without an
			// attachment.
			content += "Trace\n-----\n" + trace + "\n\n";
		}

		emailIntent.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(emailIntent, 
				r.getString(R.string.error_intent_picker_send)));
	}
}
