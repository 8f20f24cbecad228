// Stand-in for the colour picker library's dialog (not served anywhere): a small working
// replacement. The picker shows a saturation/value square, a hue bar, an optional alpha bar and
// a strip with the picked colour; touching them picks the colour.
package colourpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

public class ColourPickerDialog extends AlertDialog {
	public final PickerView pickerView;

	public ColourPickerDialog(Context context, int colour) {
		super(context);
		pickerView = new PickerView(context, colour);
		setView(pickerView);
	}

	public static class PickerView extends View {
		private static final int SV = 1, HUE = 2, ALPHA = 3;
		private final float[] hsv = new float[3];
		private final Paint paint = new Paint();
		private final float bar, gap;
		private int alpha;
		private boolean alphaShown = true;
		private int tracking;

		public PickerView(Context context, int colour) {
			super(context);
			Color.colorToHSV(colour, hsv);
			alpha = Color.alpha(colour);
			float density = context.getResources().getDisplayMetrics().density;
			bar = 30 * density;
			gap = 10 * density;
			setPadding((int) gap, (int) gap, (int) gap, (int) gap);
		}

		public void setAlphaSliderVisible(boolean visible) {
			alphaShown = visible;
			requestLayout();
			invalidate();
		}

		public int getColor() {
			return Color.HSVToColor(alphaShown ? alpha : 0xFF, hsv);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int width = resolveSize((int) (8 * bar), widthSpec);
			int square = (int) (width - 2 * gap - bar - gap);
			setMeasuredDimension(width, resolveSize((int) (2 * gap + square + (alphaShown ? 2 : 1) * (gap + bar)), heightSpec));
		}

		private float squareSize() {
			return getWidth() - 2 * gap - bar - gap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float s = squareSize(), left = gap, top = gap, right = left + s, bottom = top + s;
			int hue = Color.HSVToColor(new float[] { hsv[0], 1, 1 });
			paint.setShader(new LinearGradient(left, 0, right, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
			canvas.drawRect(left, top, right, bottom, paint);
			paint.setShader(new LinearGradient(0, top, 0, bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(left, top, right, bottom, paint);
			int[] hues = new int[7];
			for (int i = 0; i < 7; i++)
				hues[i] = Color.HSVToColor(new float[] { i * 60 % 360, 1, 1 });
			float hueLeft = right + gap;
			paint.setShader(new LinearGradient(0, top, 0, bottom, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(hueLeft, top, hueLeft + bar, bottom, paint);
			int opaque = Color.HSVToColor(hsv);
			float y = bottom + gap;
			if (alphaShown) {
				paint.setShader(new LinearGradient(left, 0, hueLeft + bar, 0, opaque & 0xFFFFFF, opaque, Shader.TileMode.CLAMP));
				canvas.drawRect(left, y, hueLeft + bar, y + bar, paint);
				marker(canvas, left + (hueLeft + bar - left) * alpha / 255f, y + bar / 2, gap / 8, bar / 2 + gap / 4);
				y += bar + gap;
			}
			paint.setShader(null);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getColor());
			canvas.drawRect(left, y, hueLeft + bar, y + bar, paint);
			marker(canvas, hueLeft + bar / 2, top + s * hsv[0] / 360, bar / 2 + gap / 4, gap / 8);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(gap / 4);
			paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(left + s * hsv[1], top + s * (1 - hsv[2]), gap / 2, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		private void marker(Canvas canvas, float x, float y, float halfWidth, float halfHeight) {
			paint.setShader(null);
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float s = squareSize(), x = event.getX() - gap, y = event.getY() - gap;
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				tracking = x <= s && y <= s ? SV : y <= s ? HUE : alphaShown && y <= s + gap + bar ? ALPHA : 0;
			if (tracking == SV) {
				hsv[1] = clamp(x / s);
				hsv[2] = 1 - clamp(y / s);
			} else if (tracking == HUE) {
				hsv[0] = clamp(y / s) * 360 % 360;
			} else if (tracking == ALPHA) {
				alpha = Math.round(255 * clamp(x / (s + gap + bar)));
			} else {
				return false;
			}
			invalidate();
			return true;
		}

		private static float clamp(float v) {
			return Math.max(0, Math.min(1, v));
		}
	}
}
