/*
 * Draws a round gauge made of a background bitmap, a blue, green and red ring, a black arc whose
 * length follows percent, and a needle bitmap turned by percent degrees. percent is an angle,
 * clamped by setPercent to 40..342 and defaulting to 40. init builds the paints and decodes both
 * bitmaps once. onDraw rescales them on every draw to the measured size, which onMeasure forces to
 * a square of the smaller spec size.
 */
package com.telvitor.grill.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvitor.grill_libs.R;

public class ShowPercentView extends View {
    private int textSize = 50;


    private Paint textPaint;
    private Paint paint;
    private Bitmap mBitmapStart;
    private Bitmap mBitmapback;
    private Paint percentPaint;
    private int percent = 40;
    private Context mContext;

    public ShowPercentView(Context context) {
        super(context);
        this.mContext = context;
        init(null, 0);
    }

    public ShowPercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }


    public ShowPercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ShowPercentView, defStyle, 0);




        // Set up percent Paint
        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);

        // Set up a default text Paint object
        textPaint = new Paint();

        textPaint.setTextSize(textSize);

        textPaint.setAntiAlias(true);

        a.recycle();


        paint = new Paint();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 keeps no alpha channel and uses 2 bytes per pixel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;                          // To save memory
        opts.inInputShareable = true;

        mBitmapStart = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_start, opts);
        mBitmapback = BitmapFactory.decodeResource(getResources(), R.mipmap.profile_back_b, opts);


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int halfWidth = getMeasuredWidth() / 2;
        int halfHeight = getMeasuredHeight() / 2;
        canvas.translate(halfWidth, halfHeight);

        Bitmap background = Bitmap.createScaledBitmap(mBitmapback, halfWidth * 2, halfWidth * 2, true);
        // The bitmap is as wide as the view and drawn from -halfWidth on both axes, which centres
        // it only because onMeasure makes the view square.
        canvas.drawBitmap(background, -halfWidth, -halfWidth, null);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        RectF oval = new RectF();
        // Integer math: -halfWidth * 5 is divided by 7, so the oval is 5/7 of the half size,
        // truncated.
        oval.left = -halfWidth * 5/7;
        oval.top = -halfHeight * 5/7;
        oval.right = halfWidth * 5/7;
        oval.bottom = halfHeight * 5/7;

        // Integer stroke width, so halfWidth 350 gives 26 px.
        paint.setStrokeWidth(halfWidth / 13);
        paint.setColor(Color.rgb(118, 197, 240));
        // Angles start at 3 o'clock and grow clockwise. The colour bands cover 110..204, 203..338
        // and 337..433 (split at 360), and each overlaps the next by one degree.
        canvas.drawArc(oval, 110, 94, false, paint);

        paint.setColor(Color.rgb(183, 219, 124));
        canvas.drawArc(oval, 203, 135, false, paint);

        paint.setColor(Color.rgb(218, 37, 28));
        canvas.drawArc(oval, 337, 24, false, paint);
        canvas.drawArc(oval, 0, 73, false, paint);


        // One pixel wider than the bands so it covers them. The sweep of percent - 18 makes it end
        // at 91 + percent, so 342 ends at 433, the end of the red band.
        paint.setStrokeWidth(halfWidth / 13+1);
        paint.setColor(Color.BLACK);
        canvas.drawArc(oval, 109, percent -18, false, paint);

        canvas.rotate(percent);
        // Width becomes halfWidth/4 and the height is scaled by the same factor, keeping the aspect
        // ratio.
        Bitmap needle = Bitmap.createScaledBitmap(mBitmapStart, halfWidth/4,mBitmapStart.getHeight()*halfWidth/4/mBitmapStart.getWidth(), true);
        // After the rotation this point lies 2/3 of halfWidth from the centre at angle 90 +
        // percent. That is within one degree of the black arc's end: 130 against 131 at percent
        // 40.
        canvas.drawBitmap(needle, 0,  halfWidth*2/3, null);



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


    /**
     * postInvalidate can be called off the UI thread. For example, 400 is stored as 342 and 10 as
     * 40.
     */
    public void setPercent(int percent) {
        // Clamp to the range of the dial
        if (percent >= 342) {
            this.percent = 342;
        } else if (percent <= 40){
            this.percent = 40;
        } else {
            this.percent = percent;
        }
        // 通知重新绘制
        postInvalidate();
    }

}
