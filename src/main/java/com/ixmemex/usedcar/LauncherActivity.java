/*
 * Shows a full-screen launch screen that asks the server for an advertisement image path on a
 * background thread and displays it, then after three seconds opens either the guide screen or the
 * main screen. The stored guide flag picks the target and is set to true on the first launch, so
 * only that launch reaches the guide.
 */
package com.ixmemex.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixmemex.usedcar.activities.MainActivity;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.common.SyncRunnable;
import com.ixmemex.usedcar.jsonparser.MessageParser;

import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends Activity {
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private SharedPreferences.Editor editor;
	private SharedPreferences userinfo;
	private boolean guide;
	private ImageView adImg;

	/**
	 * Gets the SyncRunnable reply on the main thread. Only message code 1 is handled, and its obj
	 * is read as the response string.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				MessageParser messageParser = new MessageParser();
				int status = messageParser.getStatus((String) msg.obj);
				String resURL = messageParser.getResult((String) msg.obj);

				// The image loads only when status is 1, from the server photo prefix joined with
				// the returned path.
				if (status == 1) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build();

					ImageLoader.getInstance().displayImage(Constants.SERVER_PHOTO + resURL, adImg, options, null);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launcher);
		userinfo = getSharedPreferences("guide", MODE_PRIVATE);
		guide = userinfo.getBoolean("isGuide", false);

		adImg = (ImageView) findViewById(R.id.img_ad);
		Map<String, String> params = new HashMap<String, String>();
		// The request sends an empty parameter map and runs off the main thread.
		new Thread(new SyncRunnable(getApplicationContext(), mHandler, Constants.GET_LUNCHER_IMG_URL, params, "get")).start();

		// The switch fires after the delay whether or not the image ever arrived.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent i = null;

				// First launch shows the guide, later launches go straight to the main screen
				if (!guide) {
					editor = userinfo.edit();
					editor.putBoolean("isGuide", true);
					// commit writes synchronously, so the flag is saved before this activity
					// finishes.
					editor.commit();
					i = new Intent(LauncherActivity.this, GuideActivity.class);
				} else if (guide) {
					i = new Intent(LauncherActivity.this, MainActivity.class);
				}
				startActivity(i);
				// Finishing keeps Back from returning to the launch screen.
				finish();
			}
		}, AUTO_HIDE_DELAY_MILLIS);
	}

}
