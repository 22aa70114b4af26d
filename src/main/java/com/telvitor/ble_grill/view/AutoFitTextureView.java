/*
 * TextureView that, after setAspectRatio, measures itself to the largest size of that ratio
 * fitting the space offered.
 */
package com.telvitor.ble_grill.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    /**
     * Zero in either field means no ratio is set, and the view takes the full offered size.
     */
    private int mRatioWidth=0,mRatioHeight=0;

    public AutoFitTextureView(Context context) {
        this(context,null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributes) {
        this(context,attributes,0);
    }
    public AutoFitTextureView(Context context, AttributeSet attributes, int defStyle) {
        super(context,attributes,defStyle);
    }

    /**
     * Zero is allowed and turns the ratio off; only negatives throw.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Needed so onMeasure runs again with the new ratio.
        requestLayout();
    }

    // Fit the view inside the available size while keeping the set aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width,height);
        } else {
            // Example with 1080x1920 offered and ratio 3:4: 3*1920/4 = 1440 is more than 1080, so
            // the size is 1080 x 1440. With 1920x1080 and 4:3 it is 1440 x 1080. Integer division
            // truncates.
            if(width<(mRatioWidth*height / mRatioHeight)){
                setMeasuredDimension(width, width*mRatioHeight/mRatioWidth );
            }else{
                setMeasuredDimension(height*mRatioWidth/mRatioHeight,height);
            }
        }
    }
}
