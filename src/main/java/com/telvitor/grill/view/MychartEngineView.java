/*
 * Draws a square line chart: orange axes along the left and bottom edges, a dashed grid at 30 px
 * spacing, and a polyline through the values handed to setPercent. onMeasure shrinks the view to a
 * square of the smaller spec size. onDraw moves the origin to the bottom-left corner, so each
 * value is plotted as a fraction of the height above the bottom edge.
 */
package com.telvitor.grill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MychartEngineView extends View{

    /**
     * Stored by reference from setPercent. A value of 0 plots on the bottom edge and 1 on the top,
     * since y is -height times the value after the translate.
     */
    private float[] temPer;
    Paint mPaint;

    public MychartEngineView(Context context) {
        super(context);
        init(null, 0);
    }

    public MychartEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MychartEngineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 绘制坐标线
        mPaint.setColor(Color.rgb(236, 104, 0));
        mPaint.setStrokeWidth(8);
        // 纵向
        canvas.drawLine(0, 0, 0, height, mPaint);
        // 横向
        canvas.drawLine(0, height, width, height, mPaint);
        // 以下y坐标都偏移到底端
        canvas.translate(0, height);

        mPaint.setStrokeWidth(1);
        // 绘制竖线（虚线）
        for (int i = 30; i < width; i += 30) {
            // Dashes run upward from the bottom: j steps 0, -10, -20, and so on, each dash covers
            // 5 px and the next 5 px stay blank.
            for (int j = 0; Math.abs(j) < height; j -= 10) {
                canvas.drawLine(i, j, i, j - 5, mPaint);
            }
        }

        // 绘制横线（虚线）
        for (int i = -30; Math.abs(i) < height; i -= 30) {
            for(int j = 10; j < width; j+= 10) {
                canvas.drawLine(j, i, j + 5, i, mPaint);
            }
        }

        if (temPer != null && temPer.length > 1) {
            int len = temPer.length;
            mPaint.setStrokeWidth(4);
            // 绘制折线
            for (int i = 1; i < len; i++) {
                // Points are spaced width/len apart with integer division, so width 400 and 4
                // values give x = 0, 100, 200 and 300.
                canvas.drawLine(width * (i - 1) / len, (- height) * temPer[i - 1], width * i / len, (- height) * temPer[i], mPaint);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (width >= height) {
            width = height;
        } else {
            height = width;
        }

        setMeasuredDimension(width, height);
    }

    public void setPercent(float[] percent) {
        this.temPer = percent;
        // 通知重新绘制
        postInvalidate();
    }
}
