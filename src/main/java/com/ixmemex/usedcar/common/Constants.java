/*
 * Collects the app's fixed values in one place: server base addresses, full endpoint URLs, an
 * external-storage cache path, a head-picture size, JSON key strings, the WeChat app id and a
 * debug switch. Each endpoint URL is SERVER_HTTP joined with a path, so changing that base changes
 * every request URL at once.
 */
package com.ixmemex.usedcar.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/* 服务器地址 */
	public static final String SERVER_HTTP = "http://203.0.113.10:10126";

	/* SD卡缓存路径 */
	public static final String SDCARD_LOHAS_CACHE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/uc/cache/";
	/* 获取图片地址 */
	public static final String SERVER_PHOTO = "http://203.0.113.10:10126";

	/**
	 * SERVER_PHOTO, SERVER_PRO and this address are separate constants, and no URL in this class
	 * is built from them; every endpoint uses SERVER_HTTP.
	 */
	public static final String SERVER_PRO = "http://203.0.113.10:10126";
	
	/**
	 * The endpoint strings never refer to SERVER_TEST, so sending requests to this server means
	 * changing SERVER_HTTP itself.
	 */
	public static final String SERVER_TEST = "http://203.0.113.20:8080";

	/* 获取验证码(登陆用) */
	public static final String GET_CAPTCHA_IN = SERVER_HTTP
			+ "/common/captcha/get";
	/* 获取验证码(注册用,忘记密码) */
	public static final String GET_CAPTCHA_OUTER = SERVER_HTTP
			+ "/unsecured/common/captcha/get";
	/* 发送用户注册个人信息 */
	public static final String GET_REGISTER = SERVER_HTTP
			+ "/unsecured/account/new";
	/* 修改密码(未登录) */
	public static final String GET_ME_MODIFY = SERVER_HTTP
			+ "/unsecured/account/pwd/update";
	/* 意见反馈消息发送 */
	public static final String GET_FEEDBACK = SERVER_HTTP
			+ "/member/feed/back";
	/* 登录 */
	public static final String GET_LOGIN = SERVER_HTTP + "/unsecured/login";
	/* 更换nickname */
	public static final String GET_ME_NICKNAME = SERVER_HTTP + "/set/nickname";

	/* 修改密码(已登录) */
	public static final String GET_ME_FORGE = SERVER_HTTP + "/account/pwd/update";

	/* 更新头像 */
	public static final String GET_ME_HEADPIC_UPLOAD = SERVER_HTTP
			+ "/set/icon";
	/* 版本信息 */
	public static final String GET_VERSION = SERVER_HTTP
			+ "/unsecured/common/version/query";
	/* 获取发现列表 */
	public static final String GET_DISCOVER = SERVER_HTTP
			+ "/unsecured/discover/vehicle/list";
	/* 获取品牌,车型条件筛选 */
	public static final String GET_BRAND_TYPE = SERVER_HTTP
			+ "/unsecured/discover/vehicle/brandortype";
	
	/* 获取视频链接 */
	public static final String GET_VIDEO_URL = SERVER_HTTP
			+ "/unsecured/get/car/videourl";
	
	/* 获取收藏列表 */
	public static final String GET_COLLECTION_LIST = SERVER_HTTP
			+ "/discover/car/favorite/query";
	
	/* 添加收藏 */
	public static final String GET_FAVORITE_ADD = SERVER_HTTP
			+ "/discover/car/favorite/add";
	
	/* 获取首页推荐列表 */
	public static final String GET_HOME = SERVER_HTTP
			+ "/unsecured/home/recommend/all";
	
	/* 获取订单列表 */
	public static final String GET_ORDER_LIST = SERVER_HTTP
			+ "/order/list";
	
	/* 获取优惠券列表 */
	public static final String GET_COUPONS_LIST = SERVER_HTTP
			+ "/order/coupon/list";
	
	
	/* 优惠券添加 */
	public static final String GET_COUPONS_ADD = SERVER_HTTP
			+ "/order/coupon/add";
	
	
	/* 我的-->优惠券列表 */
	public static final String GET_COUPONS_ME_LIST = SERVER_HTTP
			+ "/coupon/list/query";
	
	/*  下单*/
	public static final String GET_ORDER_ADD = SERVER_HTTP
			+ "/order/add";
	
	/* 圆角头像尺寸 */
	public static final int HEADPIC_SIZE = 200;
	
	/**
	 * Plain key strings with no server part; they are not joined to any base address.
	 */
	public static final String FILE_JSON_BRAND = "brand";
	
	public static final String FILE_JSON_TYPE = "type";
	
	/* BANNER图片下载 */
	public static final String GET_BANNER_IMG_URL = SERVER_HTTP
			+ "/unsecured/common/get/activepic";
	
	
	/* APP 载入图片下载 */
	public static final String GET_LUNCHER_IMG_URL = SERVER_HTTP
			+ "/unsecured/common/get/advertise";
	/* 微信key */
	public static final String GET_WX = "WX_APP_ID_PLACEHOLDER";
	
	/* 支付宝支付通知 */
	public static final String GET_ZFB_URL = SERVER_HTTP
			+ "/payment/alipay/mobile/notify";
	
	/**
	 * A fixed descriptor string with no link to the server addresses above.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";
	
	/**
	 * Built from SERVER_HTTP like the others; its path is under the unsecured prefix, while the
	 * order cancel path below is not.
	 */
	public static final String GET_DETAILS = SERVER_HTTP
			+ "/unsecured/discover/car/info/details";
	
	public static final String GET_DELETE_ORDER = SERVER_HTTP
			+ "/order/cancel";
	
	/**
	 * Like the URL strings built only from literals, this is a compile-time constant whose value
	 * is copied into the classes that use it, so they must be recompiled after a change;
	 * SDCARD_LOHAS_CACHE_DIR, by contrast, is computed once when this class is initialised.
	 */
	public static final boolean DEBUG = true;
}
