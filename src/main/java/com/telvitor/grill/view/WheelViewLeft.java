/*
 * Wheel view whose drawLineBack draws the centre item band with a rounded left end: a half-circle
 * arc joins two horizontal lines, and an optional label is set through setText. The lines begin at
 * x = itemHeight, next to the centre of the arc's square bounds, so they meet the arc's top and
 * bottom points.
 */
package com.telvitor.grill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telvitor.grill_libs.R;

/**
 * 滚轮左侧边框view
 *
 */
public class WheelViewLeft extends WheelView {

	public WheelViewLeft(Context context) {
		super(context);
		mContext = context;
	}

	public WheelViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WheelViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	private Context mContext;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	
	@Override
	protected void drawLineBack(Canvas canvas) {
		RectF oval = new RectF();
		int itemHeight = (int) (getItemHeight() / 2 * 1.2);
		int centerY = getHeight() / 2;
		oval.left = 1;
		oval.top = centerY - itemHeight;
		// The oval is a square 2 * itemHeight wide, set 1 px in from the left edge.
		oval.right = itemHeight * 2 + 1;
		oval.bottom = centerY + itemHeight;
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.province_line_border));
		paint.setStrokeWidth(3);

		canvas.drawLine(itemHeight, centerY - itemHeight, getWidth(), centerY
				- itemHeight, paint);
		paint.setStyle(Paint.Style.STROKE);
		// Starting at 90 degrees (the bottom) and sweeping 180 clockwise traces the left half of
		// the circle up to the top.
		canvas.drawArc(oval, 90, 180, false, paint);
		canvas.drawLine(itemHeight, centerY + itemHeight, getWidth(), centerY
				+ itemHeight, paint);

		if (getText() != null && getText().length() > 0) {
			int x = getMeasuredWidth() / 2;
			int y = getMeasuredHeight() / 2;
			int textSize = 48;
			if (mContext != null) {
				textSize = (int) (24 * mContext.getResources()
						.getDisplayMetrics().scaledDensity + 0.5f);
			}
			// The arc left the paint in STROKE style, and the text needs FILL to be drawn solid.
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			canvas.drawText(getText(), x + x / 3, y + paint.getTextSize() / 2,
					paint);
		}

	}

	private String text = null;

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	private String getText() {
		return text;
	}
}
