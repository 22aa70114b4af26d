/*
 * Full-screen, transparent popup that offers to share one cached picture through Facebook, Twitter
 * or email. The constructor inflates the layout and routes all four buttons to one click listener.
 * Each share button builds an ACTION_SEND intent whose stream points at the same file in the app
 * cache directory, then the popup dismisses itself. The social buttons pin the intent to the first
 * installed activity whose package starts with the chosen prefix, or show a warning dialog when
 * none matches. The email button hands the intent to the system without choosing a package.
 */
package com.telvitor.ble_grill.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitor.ble_grill.R;
import com.telvitor.ble_grill.sharing.Content;

import java.io.File;
import java.util.List;

public class PictureSharePopupWindow extends PopupWindow {

	private View mMenuView;
	private Context mContext;
	private TextView tvPopupFacebook, tvPopupTwitter, tvPopupEmail;
	private Button btnPopupCancel;

	/**
	 * Must get an Activity, not any Context, because the stored context later starts activities
	 * and builds an AlertDialog.
	 */
	public PictureSharePopupWindow(Activity activity) {
		super();
		mContext = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so layout params set on the root of the layout file are not
		// applied to it.
		mMenuView = inflater.inflate(R.layout.popup_pic_share, null);
		tvPopupFacebook = (TextView) mMenuView.findViewById(R.id.tv_popup_facebook);
		tvPopupTwitter = (TextView) mMenuView.findViewById(R.id.tv_popup_teitter);
		tvPopupEmail = (TextView) mMenuView.findViewById(R.id.tv_popup_email);
		btnPopupCancel = (Button) mMenuView.findViewById(R.id.btn_popup_cancel);
		tvPopupFacebook.setOnClickListener(mListener);
		tvPopupTwitter.setOnClickListener(mListener);
		tvPopupEmail.setOnClickListener(mListener);
		btnPopupCancel.setOnClickListener(mListener);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	/**
	 * One listener serves all four buttons and tells them apart by view id; each branch dismisses
	 * the popup, and the share branches dismiss it only after startActivity or the warning dialog
	 * has been called.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tv_popup_facebook:
				startSharing(Content.SHARING_FACEBOOK, "Facebook");
				dismiss();
				break;

			case R.id.tv_popup_teitter:
				startSharing(Content.SHARING_TWITTER, "Twitter");
				dismiss();
				break;

			case R.id.tv_popup_email:
				startEmail();
				dismiss();
				break;

			case R.id.btn_popup_cancel:

				dismiss();
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Sends the cached picture plus a subject and body to any app that takes ACTION_SEND, with no
	 * chooser or package filter, so the system decides which app handles it.
	 */
	private void startEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		// The picture must already be written under this name in the cache directory; this method
		// does not check that the file exists.
		File path = new File(mContext.getCacheDir().getAbsolutePath() + "/"
				+ Content.SHARING_PICTURE_NAME);
		Uri uri = null;
		//判断当前系统版本
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", path);
		} else {
			uri = Uri.fromFile(path);
		}

		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// setType replaces the earlier image/jpeg value, so the intent goes out with this type.
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subject));
		intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_text));
		// Only the missing-app case is caught; the user sees a short toast and nothing else
		// happens.
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app takes the mail: told as the social shares tell a missing app.
			Toast.makeText(mContext, "Email App not found", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * keyword is a package-name prefix to look for. appName is the app name shown in the warning
	 * when nothing matches.
	 */
	private void startSharing(String keyword, String appName) {
		// Stays empty unless a matching package is found.
		String packageName = "";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT,
				mContext.getString(R.string.share_subject));
		File path = new File(mContext.getCacheDir().getAbsolutePath() + "/" + Content.SHARING_PICTURE_NAME);
		//判断当前系统版本
		Uri uri = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", path);
		} else {
			uri = Uri.fromFile(path);
		}
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT,
				mContext.getString(R.string.share_text));
		// 获取PackageManager
		final PackageManager pm = mContext.getPackageManager();
		// Only activities that accept default-category intents are listed, using the type, extras
		// and flags set above.
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		boolean check = false;
		// The first match in list order wins; the loop stops there, so other activities from the
		// same package are ignored.
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith(keyword)) {
				check = true;
				packageName = info.activityInfo.packageName;
				final String className = info.activityInfo.name;
				// Pinning the intent to one class makes it open that activity directly instead of
				// a chooser.
				intent.setClassName(packageName, className);
				break;
			}
		}
		if (check) {
			// This call is not wrapped in a try, unlike the email path; the target was just found
			// by the package query.
			mContext.startActivity(intent);
		} else {
			// An empty match list also ends up here, showing appName in the message.
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle("Warning");
			dialog.setMessage(appName + " App not found"); // displayed text
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

}
