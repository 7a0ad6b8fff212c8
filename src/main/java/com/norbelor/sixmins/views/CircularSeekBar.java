/*
 * Draws a ring-shaped progress indicator. The setters store max and progress and then invalidate.
 * onDraw paints a full grey track first and then a coloured arc clockwise from twelve o'clock.
 */
package com.norbelor.sixmins.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring: a grey circle with the share progress/max drawn over it from the top.
 */
public class CircularSeekBar extends View {
	private int max = 100;
	private int progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side. The oval is inset by that amount so the thick
		// stroke stays inside the view. For example, a 200×200 view gives a stroke of 20 and an
		// oval from 20 to 180.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#33AEAD"));
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
