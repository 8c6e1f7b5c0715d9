/*
 * Application class that keeps the application Context in a static field for helpers such as
 * FileAccessUtil. It also initializes the global ImageLoader with a downloader that passes every
 * image URL through HttpUtil.serverUrl before fetching it.
 */
package com.ixmemex.usedcar.common;

import android.app.Application;
import android.content.Context;

import com.ixmemex.usedcar.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用入口：保存全局 Context，初始化 ImageLoader
 */
public class MAppliction extends Application {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppContext returns null until this line runs, so the static helpers that depend on it
		// must not be used before Application.onCreate.
		appContext = getApplicationContext();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// 图片地址同样按 usedcar.server 设置替换服务器前缀
						return super.getStreamFromNetwork(HttpUtil.serverUrl(imageUri), extra);
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}
}
