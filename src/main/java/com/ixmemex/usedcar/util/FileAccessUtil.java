/*
 * Reads and writes UTF-8 text files in the app's private storage through the Context held by
 * MAppliction. Errors are logged rather than thrown.
 */
package com.ixmemex.usedcar.util;

import com.ixmemex.usedcar.common.MAppliction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 应用私有文件读写
 */
public class FileAccessUtil {

	private static final String TAG = "FileAccessUtil";

	public boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public void writeFileData(String fileName, String text) {
		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			FileOutputStream out = MAppliction.getAppContext().openFileOutput(fileName, android.content.Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "write " + fileName + " : " + e);
		}
	}

	/** 文件不存在时返回 "" */
	public String readFileData(String fileName) {
		// Any failure, including a missing file, yields an empty string, so callers cannot tell a
		// missing file from an empty one.
		try {
			FileInputStream in = MAppliction.getAppContext().openFileInput(fileName);
			return HttpUtil.read(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "read " + fileName + " : " + e);
			return "";
		}
	}
}
