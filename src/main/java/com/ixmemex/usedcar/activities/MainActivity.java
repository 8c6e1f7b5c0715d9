/*
 * Hosts the app's three bottom tabs in a FragmentTabHost and keeps two JSON lists, named "type"
 * and "brand", cached in app-private files. On create it registers a connectivity receiver and
 * builds the tabs. For each list whose file is missing, it starts a thread that calls
 * Constants.GET_BRAND_TYPE and hands the result to a Handler, which writes the file on status 1.
 * Choosing the me tab while no account id is saved opens LoginActivity and finishes this activity.
 * Back must be pressed twice within two seconds to exit, and the second press also kills the
 * process.
 */
package com.ixmemex.usedcar.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixmemex.usedcar.R;
import com.ixmemex.usedcar.common.Constants;
import com.ixmemex.usedcar.fragments.DiscoverFragment;
import com.ixmemex.usedcar.fragments.MainFragment;
import com.ixmemex.usedcar.fragments.MeFragment;
import com.ixmemex.usedcar.jsonparser.MessageParser;
import com.ixmemex.usedcar.receiver.NetConnectReceiver;
import com.ixmemex.usedcar.util.AppSettingUtil;
import com.ixmemex.usedcar.util.FileAccessUtil;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
	
	private LayoutInflater mLayoutInflater;
	public FragmentTabHost mTabHost;
	private String TAG = "MainActivity";
	private TabWidget tabWidget;
	private boolean isExit = false;
	private boolean isVis;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * Android reports a leaked receiver.
	 */
	private NetConnectReceiver netConnectReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		registerReceiver();
		initView();
		fileAccessUtil = new FileAccessUtil();
		File file = new File(getFilesDir() + "/type");
		LogUtil.i(TAG, "路径：" + file.getPath());
		// Each list is fetched only when its file is absent, so after one successful save this
		// code never refreshes it; deleting the file forces a new download on the next launch.
		if (!fileAccessUtil.fileIsExists(getFilesDir() + "/type")) {
			LogUtil.i(TAG, "type 不存在");
			getTypeFromSer();
		}
		if (!fileAccessUtil.fileIsExists(getFilesDir() + "/brand")) {
			LogUtil.i(TAG, "style 不存在");
			getBrandFromSer();
		}
		
	}
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		netConnectReceiver = new NetConnectReceiver();
		registerReceiver(netConnectReceiver, filter);
	}

	/**
	 * The four arrays below are parallel and indexed by tab position. The loop count comes from
	 * fragmentArray, so any other array shorter than it throws during initView. The tag "me" is
	 * also matched in onTabChanged.
	 */
	private Class fragmentArray[] = { MainFragment.class,
			DiscoverFragment.class, MeFragment.class };

	private int mImageArray[] = { R.drawable.tab_main_selector,
			R.drawable.tab_discover_selector, R.drawable.tab_me_selector };

	private int mTitleArray[] = { R.string.tab_name_home_str,
			R.string.tab_name_discover_str, R.string.tab_name_me_str };

	private String tagArray[] = { "home", "discover", "me" };

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Drawable alpha runs from 0 to 255, so 50 leaves the tab bar background about one fifth
		// opaque.
		mTabHost.getBackground().setAlpha(50);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		LogUtil.i(TAG, "widthPixels and heightPixels =  " + "width:" + width
				+ " height:" + height);
		/**
		 * tabWidget修改
		 */
		tabWidget = mTabHost.getTabWidget();
		tabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagArray[i]).setIndicator(
					getTabItemView(i));

			mTabHost.addTab(tabSpec, fragmentArray[i], null);

			// Each tab gets an equal share of the screen width by integer division. At 1080 px and
			// three tabs, each tab is 360 px; at 1081 px each is still 360 and the remaining pixel
			// is left over.
			tabWidget.getChildAt(i).setLayoutParams(
					new LinearLayout.LayoutParams(width / count, LinearLayout.LayoutParams.WRAP_CONTENT));

		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				LogUtil.i(TAG, "mTabHost.getCurrentTab()== tabId =="
						+ mTabHost.getCurrentTab());
				AppSettingUtil as = AppSettingUtil.getPreferences(MainActivity.this);
				// The account id is compared with the empty string to decide that nobody is logged
				// in; LoginActivity stores it on success. This activity finishes itself here, so
				// LoginActivity gets isTab true and starts a new MainActivity on back.
				if("me".equals(tabId)&& "".equals(as.getAccountId())){
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					intent.putExtra("isTab", true);
					MainActivity.this.startActivity(intent);
					MainActivity.this.finish();
					
				}
			}
		});
		LogUtil.i(TAG, "mTabHost.getCurrentTab()==" + mTabHost.getCurrentTab());
		mTabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.main_tab, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.tabImageView);
		imageView.setImageResource(mImageArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_tabname);
		textView.setText(mTitleArray[index]);
		return view;
	}

	/***********************************************************************
	 * 库更新详细代码
	 */
	private String jsonBrand;
	private String jsonType;
	private String stringResult;
	private int memberType;
	private FileAccessUtil fileAccessUtil;

	/**
	 * Runs on the main thread. what 1 saves jsonType to the "type" file and 2 only logs; the
	 * initial what 3 sent by runType matches no case and is ignored.
	 */
	Handler mHandlerType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fileAccessUtil.writeFileData("type", jsonType);
				LogUtil.i(TAG, "type json 保存");
				break;
			case 2:
				LogUtil.i(TAG, "type json 获取失败");
				break;

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Same scheme as mHandlerType, but it saves jsonBrand under the name "brand".
	 */
	Handler mHandlerBrand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fileAccessUtil.writeFileData(
						"brand", jsonBrand);
				LogUtil.i(TAG, "brand json 保存");
				break;
			case 2:
				LogUtil.i(TAG, "brand json 获取失败");
				break;

			}
			super.handleMessage(msg);
		}

	};

	public void getTypeFromSer() {
		new Thread(runType).start();
	}

	public void getBrandFromSer() {
		new Thread(runBrand).start();
	}

	/**
	 * Runs on a worker thread and requests the brand list with type "1", while runType uses "2". A
	 * null or empty body, or a parsed status other than 1, posts what 2; status 1 posts what 1.
	 */
	private Runnable runBrand = new Runnable() {
		public void run() {
			Message message = mHandlerBrand.obtainMessage();
			message.what = 3;
			mHandlerBrand.sendMessage(message);
			Map<String, String> params = new HashMap<String, String>();
			
			
			params.put("type", "1");
			jsonBrand = HttpUtil
					.httpCall(
							Constants.GET_BRAND_TYPE, params);
			if (jsonBrand != null && !jsonBrand.equals("")) {// 判断是否存在
				MessageParser jsonMessageParser = new MessageParser();
				int stringResult = jsonMessageParser
						.getStatus(jsonBrand);
				message = mHandlerBrand.obtainMessage();
				if (stringResult == 1) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandlerBrand.sendMessage(message);
			} else {
				message = mHandlerBrand.obtainMessage();
				message.what = 2;
				mHandlerBrand.sendMessage(message);
			}
		}
	};

	/**
	 * Same flow as runBrand with type "2", reporting to mHandlerType so that the body is saved to
	 * the "type" file.
	 */
	private Runnable runType = new Runnable() {
		public void run() {
			Message message = mHandlerType.obtainMessage();
			message.what = 3;
			mHandlerType.sendMessage(message);
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("type", "2");
			jsonType = HttpUtil
					.httpCall(
							Constants.GET_BRAND_TYPE, params);
			if (jsonType != null && !jsonType.equals("")) {// 判断是否存在
				MessageParser jsonMessageParser2 = new MessageParser();
				int stringResult = jsonMessageParser2
						.getStatus(jsonType);
				message = mHandlerType.obtainMessage();
				if (stringResult == 1) {
					message.what = 1;
				} else {
					message.what = 2;
				}
				mHandlerType.sendMessage(message);
			} else {
				message = mHandlerType.obtainMessage();
				message.what = 2;
				mHandlerType.sendMessage(message);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计Activity开始页面方法
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(netConnectReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		LogUtil.i(TAG, "keyCode:" + String.valueOf(keyCode));
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press sets isExit, shows a hint and returns without passing the key
			// to super. A new Handler clears the flag after 2000 ms, so the second press must come
			// within two seconds.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, R.string.backkey_exit_str,
						Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
				return isConsumed;
			} else {
				// A second press within that window finishes the activity and kills the app's own
				// process.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				unregisterReceiver(netConnectReceiver);
				System.exit(0);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
