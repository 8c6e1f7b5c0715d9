package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng's service factory (not served): hands out a service object per descriptor.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
		};
	}
}
