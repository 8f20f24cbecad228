// Stand-in for the mColorPicker library's ColorPanelView (not served anywhere): a small working
// replacement, a view filled with its colour inside a thin grey border.
package afzkl.development.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
	private final Paint paint = new Paint();
	private int colour = 0xFF000000;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int colour) {
		this.colour = colour;
		invalidate();
	}

	public int getColor() {
		return colour;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = Math.max(1, getResources().getDisplayMetrics().density);
		paint.setColor(0xFF6A6A6A);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(colour);
		canvas.drawRect(border, border, getWidth() - border, getHeight() - border, paint);
	}
}
