/*
 * Groups the app's fixed strings into nested holder classes: server URLs, broadcast action names,
 * key names, payment settings and a terminal marker.
 */
package com.oblania.constant;

/**
 * 常量
 * 
 * 
 */
public class Constant {

	
	
	public static final class Url {

		/**
		 * The fragments shown repeat this prefix in literal request URLs, so changing it here does
		 * not change their endpoints.
		 */
		public static final String BASE_URL = "https://shop-api.example:8081/souguangApp";

		public static final String FILE_ROOT_URL = "http://files.example/";
	
	}

	/**
	 * Each value equals its constant's name and is used as a broadcast Intent action;
	 * MessageFragment filters on REFRESH_NOTICE_LIST.
	 */
	public static final class ReceiverAction {
		/** 刷新商品卖点 */
		public static final String REFRESH_COMMODITY_LIST = "REFRESH_COMMODITY_LIST";
		/** 刷新消息列表 */
		public static final String REFRESH_NOTICE_LIST = "REFRESH_NOTICE_LIST";
		/** 刷新访客 */
		public static final String REFRESH_VISITING_FRIENDS_LIST = "REFRESH_VISITING_FRIENDS_LIST";
        //刷新到店订单
		public static final String UPDATE_OFFLINE_ORDER = "UPDATE_OFFLINE_ORDER";
		//刷新快递商城订单
		public static final String UPDATE_ORDER = "UPDATE_ORDER";
		/** 支付成功 */
		public static final String PAY_SUCCESS = "PAY_SUCCESS";
		// 商户选择类别
		public static final String ACTION_SHOP_SELECT_TYPE = "ACTION_SHOP_SELECT_TYPE";
	}
	
	public static final class Preference {
		public static final String SYSCONFIG = "sysConfig";
		public static final String INFO = "info";
		public static final String PROVINCIALCITY = "provincialcity";
	}
	
	public static final class PayInfo {
		  //微信支付
	    public static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 微信APP_ID
	    public static final String PARTNERID = "YOUR_PARTNER_ID";  //商户号
	}
	
	public static final String type = "seller"; //终端标识 商户：seller
}
