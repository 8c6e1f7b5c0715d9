package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng's social sharing service (not served): the app only keeps one in a field.
 */
public interface UMSocialService {
}
