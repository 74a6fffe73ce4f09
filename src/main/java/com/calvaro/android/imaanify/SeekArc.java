package com.calvaro.android.imaanify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular slider: a track arc open at the bottom and a progress arc over it, from 0 to 120,
 * which the user drags round the circle. A disabled arc is drawn grey and ignores touch.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		/**
		 * Progress changed, by touch or by setProgress.
		 */
		void onProgressChanged(int progress);
	}

	private static final int MAX = 120;
	// Angles as Canvas.drawArc reads them: 0 at three o'clock, clockwise.
	private static final float START_ANGLE = 135f, SWEEP_ANGLE = 270f;
	private static final int COLOR_TRACK = 0xFFDDDDDD, COLOR_PROGRESS = 0xFF009688, COLOR_DISABLED = 0xFF9E9E9E;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int progress;
	private OnSeekArcChangeListener listener;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 6 * getResources().getDisplayMetrics().density;
		for (Paint p : new Paint[] { trackPaint, progressPaint }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(width);
			p.setStrokeCap(Paint.Cap.ROUND);
		}
		trackPaint.setColor(COLOR_TRACK);
		progressPaint.setColor(COLOR_PROGRESS);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		listener = l;
	}

	public void setProgress(int value) {
		progress = Math.max(0, Math.min(MAX, value));
		if (listener != null) listener.onProgressChanged(progress);
		invalidate();
	}

	/**
	 * Enables or disables the arc.
	 */
	public void setState(boolean enabled) {
		setEnabled(enabled);
		progressPaint.setColor(enabled ? COLOR_PROGRESS : COLOR_DISABLED);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float inset = progressPaint.getStrokeWidth();
		float radius = Math.min(w, h) / 2f - inset;
		arcRect.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / MAX, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
			double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
			// A touch in the open gap at the bottom leaves the progress where it is.
			if (fromStart <= SWEEP_ANGLE) setProgress((int) Math.round(fromStart * MAX / SWEEP_ANGLE));
		}
		return true;
	}
}
