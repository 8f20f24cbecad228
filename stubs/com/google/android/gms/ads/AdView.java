// Stand-in for the ad service's banner view (a service, not rebuilt): once loaded it draws a plain
// placeholder banner, dimmed while paused, and nothing after it is destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded, paused, destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Destroys the banner: it shows nothing and loads no more. */
	public void destroy() {
		destroyed = true;
		loaded = false;
		invalidate();
	}

	/** Loads a banner for the request. */
	public void loadAd(AdRequest request) {
		// Shows at once; the library loads asynchronously and reports to an AdListener.
		loaded = !destroyed && request != null;
		invalidate();
	}

	/** Pauses the banner. */
	public void pause() {
		paused = true;
		invalidate();
	}

	/** Resumes the banner. */
	public void resume() {
		paused = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!loaded)
			return;
		paint.setColor(paused ? 0xFFBDBDBD : 0xFFFFE082);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(0xFF424242);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 2f);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
