/*
 * A LinearLayout whose own drawing is clipped to a rectangle with rounded corners of a fixed
 * radius.
 */
package io.cyrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import io.cyrerex.library.utils.DeviceUtils;

public class RoundLinearLayout extends LinearLayout {

	private float radius;
	private RectF rect = new RectF();
	private Path path = new Path();
	private Paint mPaint = new Paint();

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The corner radius is 5 passed through DeviceUtils.getPx for this context.
		radius = DeviceUtils.getPx(context, 5);
		// ViewGroups skip onDraw by default; without this call the clip would never be applied.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		mPaint.setColor(Color.TRANSPARENT);
		canvas.drawRect(rect, mPaint);
		path.reset();
		path.moveTo(0, 0);
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		path.close();// 封闭
		// The clip is set before super.onDraw, so the layout's own drawing is cut to the rounded
		// shape.
		canvas.clipPath(path);
		mPaint.setColor(Color.TRANSPARENT);
		canvas.drawRect(rect, mPaint);
		super.onDraw(canvas);
	}
}
