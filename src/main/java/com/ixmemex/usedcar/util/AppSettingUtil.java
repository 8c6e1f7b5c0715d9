/*
 * Wraps the private preference file "UsedCarConfig" with typed getters and setters for login,
 * profile, screen size, location and first-run flags. Each setter puts through the one editor and
 * commits at once, so the value is written when the call returns; each getter reads back with its
 * own default. Instances can be made per use through getPreferences, since every one opens the
 * same file.
 */
package com.ixmemex.usedcar.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingUtil {

	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	public AppSettingUtil(Context context) {
		mPref = context.getSharedPreferences("UsedCarConfig",
				Context.MODE_PRIVATE);
		// The editor is taken once here and reused by every setter.
		mEditor = mPref.edit();
	}

	public static AppSettingUtil getPreferences(Context context) {
		return new AppSettingUtil(context);
	}

	public void setIsFirstRun(boolean isFirst) {
		mEditor.putBoolean("isFirstRun", isFirst);
		mEditor.commit();
	}

	/**
	 * Defaults to true, so a fresh install reads as first run until setIsFirstRun(false) is
	 * stored.
	 */
	public boolean getIsFirstRun() {
		return mPref.getBoolean("isFirstRun", true);
	}
	
	public void setToken(String value) {
		mEditor.putString("token", value);
		mEditor.commit();
	}

	public String getToken() {
		// String getters fall back to an empty string when the key is absent.
		return mPref.getString("token", "");
	}

	public void setAccountId(String value) {
		mEditor.putString("accountId", value);
		mEditor.commit();
	}

	public String getAccountId() {
		return mPref.getString("accountId", "");
	}
	
	public void setSessionId(String value) {
		mEditor.putString("sessionId", value);
		mEditor.commit();
	}

	public String getSessionId() {
		return mPref.getString("sessionId", "");
	}
	
	public void setAvatar(String value) {
		mEditor.putString("avatar", value);
		mEditor.commit();
	}

	public String getAvatar() {
		return mPref.getString("avatar", "");
	}
	
	public void setNickName(String value) {
		mEditor.putString("nickName", value);
		mEditor.commit();
	}

	public String getNickName() {
		return mPref.getString("nickName", "");
	}
	
	public void setWidthPixels(int value) {
		mEditor.putInt("widthPixels", value);
		mEditor.commit();
	}

	public int getWidthPixels() {
		// Screen sizes and memberType default to 0, so a caller can't tell an unset value from a
		// stored 0.
		return mPref.getInt("widthPixels", 0);
	}
	
	public void setHeightPixels(int value) {
		mEditor.putInt("heightPixels", value);
		mEditor.commit();
	}

	public int getHeightPixels() {
		return mPref.getInt("heightPixels", 0);
	}
	
	public void setLatitude(String value) {
		mEditor.putString("latitude", value);
		mEditor.commit();
	}

	public String getLatitude() {
		return mPref.getString("latitude", "");
	}
	
	public void setLongitude(String value) {
		mEditor.putString("longitude", value);
		mEditor.commit();
	}

	public String getLongitude() {
		return mPref.getString("longitude", "");
	}
	
	public void setMemberType(int value) {
		mEditor.putInt("memberType", value);
		mEditor.commit();
	}

	public int getMemberType() {
		return mPref.getInt("memberType", 0);
	}
	
	public String getPhone(){
		return mPref.getString("phone", "");
	}
	
	public void setPhone(String value){
		mEditor.putString("phone", value);
		mEditor.commit();
	}
	
	public void setGuide(boolean guide){
		// The key is "Guide" with a capital G, unlike the other keys; changing its spelling would
		// lose values already stored.
		mEditor.putBoolean("Guide", guide);
		mEditor.commit();
	}
	
	public boolean getGuide(){
		return mPref.getBoolean("Guide", true);
	}
	
	public void setComplete(boolean complete){
		mEditor.putBoolean("complete", complete);
		mEditor.commit();
	}
	
	public boolean getComplete(){
		// Like the guide flag, complete defaults to true when never set.
		return mPref.getBoolean("complete", true);
	}
}
