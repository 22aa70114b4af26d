/*
 * Splash screen: it registers itself with MyApp and shows the launcher layout with no title bar.
 * One second later it starts MainActivity and finishes itself, unless it is already finishing by
 * then.
 */
package com.telvitor.ble_grill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.telvitor.grill.app.MyApp;

@SuppressLint("HandlerLeak")
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		setContentView(R.layout.launcher);
	
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 跳转到主页面
				if (LauncherActivity.this != null
						&& !LauncherActivity.this.isFinishing()) {
					Intent intent = new Intent(LauncherActivity.this,
							MainActivity.class);
					LauncherActivity.this.startActivity(intent);
					LauncherActivity.this.finish();
					
				}
			}
		}
	};
}
