/*
 * Wheel view that overrides drawLineBack to draw two full-width horizontal lines bracketing the
 * centre item band, plus an optional label set through setText.
 */
package com.telvitor.grill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.telvitor.grill_libs.R;

/**
 * 滚轮中间的view
 *
 */
public class WheelViewCenter extends WheelView {

	public WheelViewCenter(Context context) {
		super(context);
		mContext = context;
	}

	public WheelViewCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public WheelViewCenter(Context context, AttributeSet attrs, int defStyle) {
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
		int itemHeight = (int) (getItemHeight() / 2 * 1.2);
		int centerY = getHeight() / 2;
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.province_line_border));
		paint.setStrokeWidth(3);
		canvas.drawLine(0, centerY - itemHeight, getWidth(), centerY
				- itemHeight, paint);
		canvas.drawLine(0, centerY + itemHeight, getWidth(), centerY
				+ itemHeight, paint);

		if (getText() != null && getText().length() > 0) {
			int x = getMeasuredWidth() / 2;
			int y = getMeasuredHeight() / 2;
			int textSize = 48;
			if (mContext != null) {
				// Converts 24 sp to pixels and rounds it, so scaledDensity 2 gives 48, the same as
				// the fallback used when mContext is null.
				textSize = (int) (24 * mContext.getResources()
						.getDisplayMetrics().scaledDensity + 0.5f);
			}
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			// The text starts at 2/3 of the width, and the baseline sits half a text size below
			// the centre.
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
