/*
 * Wheel view whose drawLineBack draws the centre item band with a rounded right end. Two
 * horizontal lines run from the left edge to x = width - itemHeight and are closed by a half
 * circle at the right edge, and an optional label is set through setText.
 */
package com.telvitor.grill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telvitor.grill_libs.R;

/**
 * 滚轮右侧边框view
 *
 */
public class WheelViewRight extends WheelView {

	public WheelViewRight(Context context) {
		super(context);
		mContext = context;
	}

	public WheelViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WheelViewRight(Context context, AttributeSet attrs, int defStyle) {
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
		// Square bounds 2 * itemHeight wide, ending 1 px in from the right edge, so the arc's top
		// and bottom points fall near the ends of the lines.
		oval.left = getWidth() - itemHeight * 2 - 1;
		oval.top = centerY - itemHeight;
		oval.right = getWidth()-1;
		oval.bottom = centerY + itemHeight;
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.province_line_border));
		paint.setStrokeWidth(3);
		canvas.drawLine(0, centerY - itemHeight, getWidth() - itemHeight,
				centerY - itemHeight, paint);
		paint.setStyle(Paint.Style.STROKE);
		// The two arcs cover 270..361 and 0..90 degrees, tracing the right half from the top
		// around to the bottom with one degree of overlap.
		canvas.drawArc(oval, 270, 180 - 89, false, paint);
		canvas.drawArc(oval, 360, 90, false, paint);
		canvas.drawLine(0, centerY + itemHeight, getWidth() - itemHeight,
				centerY + itemHeight, paint);

		if (getText() != null && getText().length() > 0) {
			int x = getMeasuredWidth() / 2;
			int y = getMeasuredHeight() / 2;
			int textSize = 48;
			if (mContext != null) {
				textSize = (int) (24 * mContext.getResources()
						.getDisplayMetrics().scaledDensity + 0.5f);
			}
			// Switches back from STROKE so the label is filled, not outlined.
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
