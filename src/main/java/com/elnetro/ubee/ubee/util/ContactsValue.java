/*
 * Holds the app's shared constants: preference keys, timing values, broadcast action names, the
 * device's port and path, and speed-test addresses. It also holds two mutable statics,
 * getWLanRadios and country, that any class can read and overwrite.
 */
package com.elnetro.ubee.ubee.util;

import com.elnetro.ubee.ubee.bean.GetWLanRadios;

/**
 * 常量，静态变量管理
 */

public class ContactsValue
{
	
	
	/**
	 * Keys under which DirectoryConfiguration stores the login in SharedPreferences.
	 */
	public static final String		USERNAME_KEY									= "username";
	public static final String		PASSWORD_KEY									= "password";
	public static final String		DEVICES_COUNT_FORHOMEP					= "deviceCount";
	public static final String		DEVICES_SIGN_FORHOMEP					= "deviceSign";
	
	
	public static final int KEEP_THREAD_SLEEP_TIME							= 6000;
	public static final int KEEP_WAIT_TIME									= 6000;
	public static final int SIGNALVIEW_WIDTH_DP									= 338;
	public static final int SIGNALVIEW_HEIGHT_DP								= 400;

	
	public static final	String WLAN_RADIO_ID0 									="Radio_0";
	public static final	String WLAN_RADIO_ID1 									="Radio_1";
	
	public static final double WIFI_FIVE 									=5.0;
	public static final double WIFI_TWOPOINTFOUR  							=2.4;
	
	public static final String DIR_NAME_DOWNLOAD = "download";
	
	
	public static final String FLAG_CHECK_SERVICE = "flag";
	
	public static final String ACTION_CHECK_NETWORK_SERVICE = "com.yipinapp.ubee.checkwifi";
	public static final String ACTION_CLOSE_MAINACT = "com.yipinapp.ubee.closeMainAct";
	public static final String ACTION_CLOSE_SETTINGACTIVITY = "com.yipinapp.ubee.closeSettingActivity";
	public static final String ACTION_EXITAPP = "com.yipinapp.ubee.exitApplication";
	
	
	public static final String TEST_TYPE = "ttype";
	public static final int TEST_TYPE_LOCAL = 0;
	public static final int TEST_TYPE_INTERNET = 1;
	
	
	public static final String RESULT_PING_SUCCESS = "success";
	public static final String RESULT_PING_FAIL = "fail";
	public static final String RESULT_CODE_SUCCESS = "OK";
	/**
	 * The only status the request tasks treat as success; any other is reported as its status
	 * line.
	 */
	public static final int HTTP_RESPONSE_CODE_SUCCESS = 200;
	
	public static final String HTTP_REQUEST_METHOD_GET = "GET";
	public static final String HTTP_REQUEST_METHOD_POST = "POST";
	
	/**
	 * Milliseconds, set as HttpPoster's connection timeout.
	 */
	public static final int CONNECTION_TIMEOUT_TIME = 14000;
	
	/**
	 * With the port, every request goes to path HNAP1 on port 8081 of the current host.
	 */
	public static final String CONNECTION_PATH = "HNAP1";
	public static final String CONNECTION_PORT = "8081";
	public static final String CALCCOUNT_FOR_OPTIMIZE =  "optimizeCount";
	public static final int SOCKET_CONNECT_TIMEOU_TTIME = 5000;
	
	public static final int REQUESTCODE_MAINACT_DEVICES = 300;
	
	public static final int SIGN_F = 5;
	public static final int SIGN_TF = 25;
	public static final String WS_SIGN = "wssign";
	
	public static final int QUERY_TASK_COONECTED_DEVOCE = 0;
	public static final int QUERY_TASK_HOTSPOT_DEVOCE= 1;
	public static final String QUERY_TASK_SIGN= "sign";
	

	
	/**
	 * These are not final, so they can be changed at runtime.
	 */
	public static  String URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://spthc1.seed.net.tw/speedtest/random2000x2000.jpg";
	public static  String URL_INTERNET_SPEED_PING_TEST = "spthc1.seed.net.tw";
	public static  String URL_INTERNET_SPEED_UPLOAD_TEST = "http://spthc1.seed.net.tw/speedtest";
	
	/**
	 * Computed once at class load from the first URL value, so it keeps the leading slash
	 * ("/random2000x2000.jpg") and ignores later changes to the download URL.
	 */
	public static final String FILE_NAME_DOWNLOAD = URL_INTERNET_SPEED_DOWNLOAD_TEST.substring(URL_INTERNET_SPEED_DOWNLOAD_TEST.lastIndexOf("/")); 
	
	public static  GetWLanRadios getWLanRadios;
	
	/**
	 * Starts as a single space, not an empty string.
	 */
	public static  String country=" ";
	
}
