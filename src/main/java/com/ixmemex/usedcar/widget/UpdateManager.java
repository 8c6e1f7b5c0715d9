/*
 * Compares a version string from the server with the installed version code and, when the server's
 * is higher, offers to download the APK and hand it to the system installer. checkUpdate is the
 * entry point. It either shows a toast saying the app is current or shows a dialog whose update
 * button calls download. download calls the listener's start, then fetches the file on a new
 * thread into the cache directory. It posts the HTTP status back to the main looper, where the
 * listener's end receives it and install runs only on HTTP 200.
 */
package com.ixmemex.usedcar.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ixmemex.usedcar.fragments.MeFragment;
import com.ixmemex.usedcar.util.HttpUtil;
import com.ixmemex.usedcar.util.LogUtil;
import com.ixmemex.usedcar.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：服务器版本号大于本应用 versionCode 时提示下载并安装
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	/** isUpdate 为 "1" 时强制更新，不提供“以后再说” */
	private static final String FORCE_UPDATE = "1";

	private Context mContext;
	private NotifyListener mListener;
	private String name;
	private String version;
	private String url;
	private String detail;
	private String isUpdate;
	/**
	 * Bound to the main looper, so the download thread's result reaches the listener, the toasts
	 * and startActivity on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, NotifyListener listener, String name, String version, String url,
			String detail, String isUpdate) {
		this.mContext = context;
		this.mListener = listener;
		this.name = name;
		this.version = version;
		this.url = url;
		this.detail = detail;
		this.isUpdate = isUpdate;
	}

	public void checkUpdate() {
		int serverVersion;
		try {
			// A version that is not a whole number counts as 0. For example "1.2" fails to parse,
			// gives 0, and so offers no update unless the local code is below 0.
			serverVersion = Integer.parseInt(version.trim());
		} catch (NumberFormatException e) {
			serverVersion = 0;
		}
		if (serverVersion > MeFragment.getVersionCode(mContext)) {
			showNoticeDialog();
		} else {
			ToastUtil.showShortToast("当前已是最新版本", mContext);
		}
	}

	private void showNoticeDialog() {
		// Not cancelable, so the dialog closes only through its buttons, and in forced mode only
		// through the update button.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("发现新版本 " + name)
				.setMessage(detail).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				});
		// Any isUpdate other than "1", including null, adds the dismiss-only button. Calling
		// equals on the constant means a null isUpdate is never dereferenced.
		if (!FORCE_UPDATE.equals(isUpdate)) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void download() {
		mListener.start();
		ToastUtil.showShortToast("正在下载新版本", mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name carries the server version, so each version gets its own file and
				// a repeated download of the same version overwrites it.
				final File apk = new File(mContext.getCacheDir(), "usedcar_" + version + ".apk");
				int status;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.serverUrl(url)).openConnection();
					status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						FileOutputStream out = new FileOutputStream(apk);
						HttpUtil.copy(conn.getInputStream(), out);
						out.close();
					}
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.e(TAG, "download " + url + " : " + e);
					// -1 marks any exception, so it reaches the main thread as a failure, just
					// like a non-200 response, which writes no file.
					status = -1;
				}
				final int statusCode = status;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.end(statusCode);
						if (statusCode == HttpURLConnection.HTTP_OK) {
							install(apk);
						} else {
							ToastUtil.showShortToast("下载失败", mContext);
						}
					}
				});
			}
		}).start();
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The content URI comes from the FileProvider authority formed from the package name plus
		// ".fileprovider". The read grant lets the installer open the cached file, and NEW_TASK
		// allows starting from a context that is not an activity.
		intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
