/*
 * Shows the support manual as a PDF from the app assets, with a header back button. onCreate must
 * call initView, initFilename and loadFromAsset in that order, since loading needs both mPdfView
 * and mFilename to be set.
 */
package com.telvitor.ble_grill;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.telvitor.ble_grill.baseactivity.BaseActivity;

public class SupportActivity1 extends BaseActivity {
    private static final String TAG = "SupportActivity1";
    private PDFView mPdfView;
    private String mFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_support1);
        initView();
        initFilename();
        loadFromAsset();
    }

    private void initView(){
        mPdfView = (PDFView) findViewById(R.id.pdfView);

        TextView mTvHeadPage = (TextView) findViewById(R.id.tv_head_page);
        mTvHeadPage.setText(R.string.support_profile);
        mTvHeadPage.setCompoundDrawables(null, null, null, null);
        findViewById(R.id.tv_head_home).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFromAsset(){
        mPdfView.setZoomAble(true);
        mPdfView.fromAsset(mFilename)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .load();
        // The starting zoom equals the minimum, so the user can only zoom in, up to 20.
        mPdfView.zoomTo(5.4f);
        mPdfView.setMinZoom(5.4f);
        mPdfView.setMaxZoom(20f);
    }

    private void initFilename(){
        String country = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getLanguage();

        // The name is the same for every locale; the country and language values only reach the
        // log line.
        mFilename = "support_en.pdf";
        Log.i(TAG, "country=" + country + ", language="+language+", mFilename="+mFilename);
    }
}
