/*
 * Gives settings screens a shared header: a back control that finishes the activity and a title
 * that subclasses set or hide.
 */
package com.telvitor.ble_grill.baseactivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.ble_grill.R;

public class SetBaseActivity extends BaseActivity {
	private TextView tvSetback,tvSettitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before the subclass sets its content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.e("SetActivity", "<><><>this Activity is :" + getClass().getSimpleName());
	}

	/**
	 * Call after setContentView, since it looks up the header views; settitle and invisiabletitle
	 * need it first.
	 */
	protected void init() {
		tvSetback = (TextView) findViewById(R.id.tv_set_back);
		tvSetback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetBaseActivity.this.finish();
			}
		});
		tvSettitle = (TextView) findViewById(R.id.tv_set_title);
	}
	protected void settitle(int titleId){
		tvSettitle.setText(titleId);
	}
	protected void invisiabletitle(){
		tvSettitle.setVisibility(View.GONE);
	}
	
}
