/*
 * Saves a bitmap as a JPEG at quality 90 into dir, creating the directory first. It returns the
 * target path even when writing failed.
 */
package com.ixmemex.usedcar.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片文件保存
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * 保存图片到 dir 下，fileName 为空时按时间命名，返回保存路径
	 */
	public String saveBitmapToFile(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(dir);
		folder.mkdirs();
		if (fileName == null || fileName.equals("")) {
			// A null or empty name is replaced by img_ followed by the current time in
			// milliseconds and .jpg.
			fileName = "img_" + System.currentTimeMillis() + ".jpg";
		}
		File file = new File(folder, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			LogUtil.e(TAG, "save " + file + " : " + e);
		}
		return file.getPath();
	}
}
