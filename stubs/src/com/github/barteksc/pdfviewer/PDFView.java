/*
 * Stands in for the AndroidPdfViewer renderer (not served by any registry here): a plain view
 * with the members the app calls. load() opens the asset (a missing one fails) and keeps the page
 * and zoom; it draws a plain white page and renders no PDF.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configurator gathers the asset name, page and annotation flag, and load() copies them into the
 * view only after the asset opens.
 */
public class PDFView extends View {

    private final Paint mPaint = new Paint();

    private String mAssetName;

    private int mCurrentPage;

    private boolean mAnnotationRendering;

    private boolean mZoomAble;

    private float mZoom = 1f, mMinZoom = 1f, mMaxZoom = 3f;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        mPaint.setColor(Color.WHITE);
    }

    public void setZoomAble(boolean zoomAble) {
        mZoomAble = zoomAble;
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public void zoomTo(float zoom) {
        mZoom = zoom;
        invalidate();
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAssetName != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }

    public class Configurator {

        private final String assetName;

        private int defaultPage;

        private boolean annotationRendering;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public void load() {
            try {
                InputStream in = getContext().getAssets().open(assetName);
                in.close();
            } catch (IOException e) {
                // Throws at once, unlike the library, which loads in the background and reports
                // failure to an error listener or its log.
                throw new RuntimeException("cannot open " + assetName, e);
            }
            mAssetName = assetName;
            mCurrentPage = defaultPage;
            mAnnotationRendering = annotationRendering;
            invalidate();
        }
    }
}
