/*
 * Runs a three-stage network speed test (ping, then download, then upload) against a server chosen
 * by the device's country. It shows the results in text fields, a progress bar and a rotating
 * needle. On start, the country either comes from ContactsValue.country or is found from the last
 * known or next reported location through a reverse geocoder; setting() then writes the matching
 * ping host and download and upload addresses into ContactsValue. The test button starts NetPing,
 * whose success starts DownloadAsyncTask, whose success starts FileUpLoadAsyncTask, so the stages
 * run in that order and each reads the addresses set earlier. The download and upload stages
 * report through publishProgress and the Handler, and share timing and byte lists that feed a
 * running average speed in megabits per second.
 */
package com.elnetro.ubee.ubee;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.NumberFormat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Listens for location updates itself. It registers in onResume and unregisters in onPause, and
 * only when a location provider was on at lookup time.
 */
public class WifiInternetstActivity extends BaseActivity implements
		LocationListener {

	private Button testButton;

	private TextView tv_wifiist_pingV, tv_wifiist_downloadV,tv_wifiist_uploadV;

	/**
	 * References to the stage tasks, used by closeAsyncTask to cancel them; each is replaced when
	 * its stage starts.
	 */
	private NetPing pingTask;

	private DownloadAsyncTask downloadTask;

	private FileUpLoadAsyncTask uploadTask;

	/**
	 * speedList is only cleared. timeDistanceList and byteCountList hold one entry per progress
	 * report of the current download or upload stage. Each stage clears all three before it
	 * starts, so its running average covers only its own transfer.
	 */
	private ArrayList<Double> speedList = new ArrayList<Double>();
	private List<Long> timeDistanceList = new ArrayList<Long>();
	private List<Long> byteCountList = new ArrayList<Long>();

	/**
	 * needleView is rotated by startAnimation; choose_ServerView opens the server selection
	 * screen.
	 */
	private ImageView needleView,choose_ServerView;
	/**
	 * Needle angle, in degrees, where the last rotation ended. startAnimation rotates from here to
	 * the new angle and then stores the new one, so each rotation continues from the needle's
	 * shown position.
	 */
	private float begin;
	private ProgressBar progressBar;
	private RelativeLayout dial;
	/**
	 * Handler message codes. CLOSE_ANIM_FLAG turns the needle back to zero; the other two carry a
	 * formatted speed in obj and a progress percentage in arg1.
	 */
	public static final int CLOSE_ANIM_FLAG = 0x0;
	public static final int UPDATE_DOWNLOAD_SPEED = 0x0001;
	public static final int UPDATE_UPLOAD_SPEED = 0x0002;
	/**
	 * Set once getLocationProvider finds GPS or network location on. lms is created at the same
	 * time, so the onResume and onPause calls on lms depend on this flag.
	 */
	private boolean getService = false; // 是否开启GPS定位功能
	private LocationManager lms;
	/**
	 * Replaced by the result of getBestProvider in locationServiceInitial before any update
	 * request uses it.
	 */
	private String bestProvider = LocationManager.GPS_PROVIDER; // 获取GPS信息
	/**
	 * Multiplier for the band edges in getAngle; with 1 the edges are used as plain megabits per
	 * second.
	 */
	public static final int MB = 1;

	/**
	 * Runs on the main thread, so views can be updated here. downloadFile and fileUpload send
	 * CLOSE_ANIM_FLAG from their worker thread when their transfer loop ends.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLOSE_ANIM_FLAG:
				// getAngle(0) is 0, so this returns the needle to rest.
				startAnimation(0);
				break;
			case UPDATE_DOWNLOAD_SPEED:
				tv_wifiist_downloadV.setText(msg.obj.toString());
				setProgressStatus(msg.arg1);
				break;
			case UPDATE_UPLOAD_SPEED:
				tv_wifiist_uploadV.setText(msg.obj.toString());
				setProgressStatus(msg.arg1);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * A single space in ContactsValue.country marks the country as unknown. Only then is the
	 * location looked up; otherwise the servers for the stored country are applied at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_internet_st);

		initForInternetTest();

		if (ContactsValue.country.equals(" ")) {
			getLocationProvider();
		} else {
			setting();
		}

	}


	/**
	 * Setting the country back to the unknown marker before finishing makes the next launch look
	 * up the location again instead of reusing the stored server choice.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ContactsValue.country = " ";
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * animationIsEnd is true while no needle rotation is running, and progress updates start a new
	 * rotation only then, so frequent reports do not cut one short. isAnimationGoOn keeps the ping
	 * fade loop going until NetPing finishes.
	 */
	private boolean animationIsEnd = true;
	boolean isAnimationGoOn = true;

	/**
	 * Maps the English country name in ContactsValue.country to a ping host and download and
	 * upload addresses in ContactsValue, then tells the user which server was chosen. The unknown
	 * marker picks the same servers as Taiwan with a short notice. A name matching no branch
	 * leaves the addresses as they were and shows nothing.
	 */
	private void setting() {
		if (ContactsValue.country.equals(" ")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://spthc1.seed.net.tw/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://spthc1.seed.net.tw/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "spthc1.seed.net.tw";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Default Taiwan Server", Toast.LENGTH_SHORT);
	            toast.show(); 
		} else if (ContactsValue.country.equals("China")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.gatchina.ru/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.gatchina.ru/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.gatchina.ru";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Chain Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Chile")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1.entelchile.net/lqt/client/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1.entelchile.net/lqt/client/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1.entelchile.net";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Chile Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Colombia")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtestbaq1.tigo.com.co/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtestbaq1.tigo.com.co/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtestbaq1.tigo.com.co";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Colombia Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Denmark")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://ny.tlparty.dk/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://ny.tlparty.dk/speedtest/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "ny.tlparty.dk";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Denmark Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("France")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1.proxad.net/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1.proxad.net/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1.proxad.net";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose France Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Germany")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.emc-corp.net/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.emc-corp.net/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.emc-corp.net";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Germany Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Mexico")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest1-tijuana.triara.com/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest1-tijuana.triara.com/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest1-tijuana.triara.com";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Mexico Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Netherlands")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.ams01.softlayer.com/speedtest/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.ams01.softlayer.com/speedtest/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.ams01.softlayer.com";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Netherlands Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Peru")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtestpg1.telecomitalia.it/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtestpg1.telecomitalia.it/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtestpg1.telecomitalia.it";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Peru Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Serbia")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.kladovonet.com/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.kladovonet.com/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.kladovonet.com";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Serbia Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Taiwan")||ContactsValue.country.equals("台灣")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://spthc1.seed.net.tw/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://spthc1.seed.net.tw/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "spthc1.seed.net.tw";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Taiwan Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("United States")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://speedtest.gethotwired.com/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://speedtest.gethotwired.com/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "speedtest.gethotwired.com";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose United States Server", Toast.LENGTH_LONG);
	            toast.show(); 
		} else if (ContactsValue.country.equals("Vietnam")) {
			ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://hnispeedtest.cmctelecom.vn/speedtest/random2000x2000.jpg";
			ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://hnispeedtest.cmctelecom.vn/speedtest";
			ContactsValue.URL_INTERNET_SPEED_PING_TEST = "hnispeedtest.cmctelecom.vn";
			 Toast toast = Toast.makeText(WifiInternetstActivity.this, "Choose Vietnam Server", Toast.LENGTH_LONG);
	            toast.show(); 
		}

	}

	/**
	 * 获取手机位置
	 */
	private void getLocationProvider() {
		// 获取地理位置管理器
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Checks whether GPS or network location is on. If neither is, the user is sent to the
		// system location settings, and onRestart tries again when the activity comes back to the
		// front.
		boolean isGPSEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isGPSEnabled || isNetworkEnabled) {

			getService = true;
			// 获取信息
			locationServiceInitial();
		} else {
			Toast.makeText(this, "Please turn on location services", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		}
	}

	/**
	 * Picks the best enabled provider with low power needs and uses its last known fix right away.
	 * When there is none, getLocation does nothing, and the country is found later by
	 * onLocationChanged once onResume has registered for updates.
	 */
	private void locationServiceInitial() {
		lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE); // 获取系统LOCATION_SERVICE
		Criteria criteria = new Criteria(); // 构建位置查询条件
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		bestProvider = lms.getBestProvider(criteria, true); // 获取GPS信息
		Location location = lms.getLastKnownLocation(bestProvider); // 通过GPS获取位置
		getLocation(location);
	}

	/**
	 * A null fix is ignored. A non-null fix is turned into a country name, stored in
	 * ContactsValue, and used at once to choose the servers.
	 */
	private void getLocation(Location location) {

		if (location != null) {
			Double longitude = location.getLongitude(); // 获取经度信息
			Double latitude = location.getLatitude(); // 获取纬度信息
			ContactsValue.country = getAddressByLocation(location);
			setting();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getService) {
			// Requests updates at most every 60 seconds or after 1 metre of movement; each update
			// reaches onLocationChanged.
			lms.requestLocationUpdates(bestProvider, 60000, 1, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getService) {
			lms.removeUpdates(this); // 关闭程序时将监听器移除
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs the lookup again after returning from the location settings screen or another
		// activity, as long as the country is still unknown.
		if (ContactsValue.country.equals(" ")) {
			getLocationProvider();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// 如果位置发生变化,重新显示
		if (ContactsValue.country.equals(" ")) {
			// Once a country is known, later updates are ignored, so the server choice stays
			// fixed. A failed lookup returns the unknown marker, so the next update tries again.
			getLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Reverse-geocodes one address and returns its country name. It returns the single-space
	 * unknown marker if the location is null or the lookup throws, for example when no address
	 * comes back and get(0) fails. The English locale makes the name match the English strings
	 * compared in setting().
	 */
	public String getAddressByLocation(Location location) {
		String returnAddress = " ";
		if (location != null) {
			try {
				Double longitude = location.getLongitude(); // 经度
				Double latitude = location.getLatitude(); // 纬度
				Geocoder geoCoder = new Geocoder(this,
						Locale.ENGLISH); // 反地理编码
				List<Address> addressList = geoCoder.getFromLocation(latitude,
						longitude, 1);
				if (!Geocoder.isPresent()) {
					returnAddress = "Sorry! Geocoder service not Present.";
				}
				returnAddress = addressList.get(0).getCountryName();

			} catch (Exception e) {
				Log.e("", "get gps time out");
				e.printStackTrace();
			}
		}
		return returnAddress;
	}

	/**
	 * Binds the views and wires the two click handlers. It must run after setContentView, because
	 * every lookup is by id in that layout.
	 */
	public void initForInternetTest() {
		tv_wifiist_pingV = findViewById(R.id.tv_wifiist_pingV);
		tv_wifiist_downloadV = findViewById(R.id.tv_wifiist_downloadV);
		tv_wifiist_uploadV = findViewById(R.id.tv_wifiist_uploadV);
		needleView = findViewById(R.id.iv_needle);
		testButton = findViewById(R.id.btn_ist_test);
		progressBar = findViewById(R.id.progressBar);
		dial = findViewById(R.id.iv_wifi_ist);
		choose_ServerView = findViewById(R.id.admin_main);
		choose_ServerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the connection selection screen and finishes this one; onDestroy then
				// cancels any stage still running.
				startActivity(new Intent(
						WifiInternetstActivity.this,
						Select_ConnectionActivity.class));
				finish();
			}
		});
		testButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_ist_test:
					// Resets all three values and disables the button until the chain ends in
					// success or failure. It also starts the fading ping animation before the ping
					// runs.
					clearTxt();
					testButton.setEnabled(false);
					testButton.setBackgroundResource(R.drawable.disable_btnbg);
					showToast(R.string.toast_start_ping);
					startPingAnimation();
					pingTask = new NetPing();

					// Above Honeycomb, a new cached thread pool runs the task instead of
					// AsyncTask's shared serial executor; older versions use plain execute.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						pingTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						pingTask.execute();
					}

					break;
				default:
					break;
				}
			}
		});
	}

	private void setProgressStatus(int status) {
		progressBar.setProgress(status);
	}

	/**
	 * Layout click handler. onBackPressed already cancels the tasks and finishes; the country is
	 * then reset so the next launch detects it again.
	 */
	public void goBack(View v) {
		onBackPressed();
		ContactsValue.country = " ";
		finish();
	}

	/**
	 * Cancels any running stage before finishing, so a running stage is stopped rather than left
	 * to start the next one.
	 */
	@Override
	public void onBackPressed() {
		closeAsyncTask();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any stage still running when the activity is destroyed, including when
		// choose_ServerView finished it.
		closeAsyncTask();
		System.gc();
		finish();
	}

	public void clearTxt() {
		tv_wifiist_downloadV.setText("0");
		tv_wifiist_pingV.setText("0");
		tv_wifiist_uploadV.setText("0");
	}

	/**
	 * Shared failure path for all three stages. It re-enables the button with its normal
	 * background and shows the given message; values already shown stay in place.
	 */
	private void onFailure(int resId) {
		testButton.setEnabled(true);
		testButton.setBackgroundResource(R.drawable.bt);
		Toast toast = Toast.makeText(this, resId,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * cancel(true) also interrupts the worker thread. Each reference is then cleared, so a later
	 * call skips it.
	 */
	private void closeAsyncTask() {
		if (pingTask != null && !pingTask.isCancelled()) {
			pingTask.cancel(true);
			pingTask = null;
		}
		if (downloadTask != null && !downloadTask.isCancelled()) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (uploadTask != null && !uploadTask.isCancelled()) {
			uploadTask.cancel(true);
			uploadTask = null;
		}
	}

	/**
	 * Runs the system ping command against the ping host and returns the average round-trip time
	 * in milliseconds. When it finishes it always stops the fade animation; on success it shows
	 * the rounded time and starts the download stage.
	 */
	private class NetPing extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return ping(ContactsValue.URL_INTERNET_SPEED_PING_TEST);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
		}

		public TestResult ping(String url) {
			TestResult result = new TestResult();
			BufferedReader reader = null;
			try {
				// Sends 3 echo requests with a 10-second overall deadline. waitFor blocks this
				// worker thread until the command exits, and only exit status 0 counts as success.
				Process p = Runtime.getRuntime().exec(
						"ping -c 3 -w 10 " + url);// ping3次
				int status = p.waitFor();
				reader = new BufferedReader(new InputStreamReader(
						p.getInputStream()));

				String line = null;
				String lastLine = null;
				// Only the last output line is kept; it is the summary line with the
				// min/avg/max/mdev times.
				while ((line = reader.readLine()) != null) {
					lastLine = line;
				}
				if (status == 0) {
					if (!TextUtils.isEmpty(lastLine)) {
						try {
							// Example: from "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", the
							// substring from the space after "=" up to " ms" is "
							// 10.1/12.3/15.0/1.2", and field 1 after splitting on "/" gives 12.3.
							// A line in another form throws here, and the result stays a failure.
							double speed = Double.parseDouble(lastLine.substring(
									lastLine.lastIndexOf("= ") + 1,
									lastLine.lastIndexOf(" ms")).split("/")[1]);
							result.resultCode = TestResult.STATUS_SUCCESS;
							result.speed = speed;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					result.resultCode = TestResult.STATUS_FAILURE;

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object testResult) {
			super.onPostExecute(testResult);
			// Clearing the flag stops the fade loop from restarting, and clearAnimation ends the
			// current fade on both views.
			isAnimationGoOn = false;
			progressBar.clearAnimation();
			dial.clearAnimation();
			TestResult result = (TestResult) testResult;
			switch (result.resultCode) {
			case TestResult.STATUS_SUCCESS:
				// Math.round gives whole milliseconds, e.g. 12.3 shows as 12.
				tv_wifiist_pingV.setText("" + Math.round(result.speed));
				// isCancelled is checked before chaining, so a stopped test does not start the
				// next stage.
				if (!isCancelled()) {
					showToast(R.string.toast_start_download);
					downloadTask = new DownloadAsyncTask();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						downloadTask.execute();
					}
				}
				break;
			case TestResult.STATUS_FAILURE:
				if (!isCancelled()) {
					onFailure(R.string.toast_ping_failure);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Downloads one file over HTTP GET, timing segments of the read loop. It reports a running
	 * average speed to the needle, the text and the progress bar; on success it starts the upload
	 * stage.
	 */
	private class DownloadAsyncTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setProgressStatus(0);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadFile(ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST);
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);

			// values arrive as Object because publishProgress(long, long, int) boxes them to Long,
			// Long and Integer in that order; the casts here rely on that order.
			long intervalMills = (Long) values[0];
			long byteCount = (Long) values[1];

			timeDistanceList.add(intervalMills);
			byteCountList.add(byteCount);

			// Sums every interval and byte count of this stage, so the shown speed is the average
			// since the stage began, not the last interval's. Example: reports of (600 ms,
			// 1,200,000 bytes) and (600 ms, 600,000 bytes) total 1,800,000 bytes over 1200 ms.
			long timeAll = 0;
			for (Long number : timeDistanceList) {
				timeAll = timeAll + number;
			}

			long byteCountAll = 0;
			for (Long number : byteCountList) {
				byteCountAll = byteCountAll + number;
			}

			double speed = 0;

			if (timeAll != 0 && byteCountAll != 0) {
				// Long division truncates to whole bytes per millisecond before multiplying by
				// 1000 to get bytes per second. Continuing the example, 1,800,000 / 1200 = 1500,
				// and 1500 × 1000 = 1,500,000 bytes per second.
				speed = (byteCountAll / timeAll) * 1000;
			}
			// Dividing by 1024 gives KiB per second, and dividing by 128 turns that into megabits
			// per second, since 1024 / 8 = 128. Example: 1,500,000 / 1024 / 128 ≈ 11.44.
			speed = (speed / 1024) / 128;
			Message msg = new Message();
			msg.what = UPDATE_DOWNLOAD_SPEED;
			// Positive speeds are rounded to two decimals; zero is shown as "0.0".
			msg.obj = ((speed > 0) ? NumberFormat.roundToTwoPlaces(speed) : speed)
					+ "";
			msg.arg1 = (Integer) values[2];
			handler.sendMessage(msg);

			// Starts a rotation only when the previous one has ended; otherwise this report
			// updates the text and progress bar but not the needle.
			if (animationIsEnd == true) {
				startAnimation(speed);
			}

		}

		@Override
		protected void onPostExecute(Object testResult) {
			super.onPostExecute(testResult);

			TestResult result = (TestResult) testResult;
			switch (result.resultCode) {
			case TestResult.STATUS_SUCCESS:
				// Forces the bar to full, since the last reported percentage comes from the last
				// timed segment and can be below 100.
				setProgressStatus(100);
				tv_wifiist_downloadV.setText(((result.speed > 0) ? NumberFormat
						.roundToTwoPlaces(result.speed) : result.speed) + "");
				if (!isCancelled()) {
					showToast(R.string.toast_start_upload);
					// The upload stage starts only after a successful download, and only if this
					// task was not cancelled.
					uploadTask = new FileUpLoadAsyncTask();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						uploadTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						uploadTask.execute();
					}
				}
				break;
			case TestResult.STATUS_FAILURE:
				if (!isCancelled()) {
					onFailure(R.string.toast_download_failure);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Runs on the worker thread. The shared lists are cleared before any progress report of
		 * this stage, so the running average starts from nothing.
		 */
		private TestResult downloadFile(String downloadUrl) {
			speedList.clear();
			timeDistanceList.clear();
			byteCountList.clear();

			TestResult result = new TestResult();
			BufferedInputStream bufferedInputStream = null;
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(
						downloadUrl).openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("GET");
				// Only a 200 response is measured. Any other code, or any exception, returns the
				// default failure result.
				int resultCode = urlConnection.getResponseCode();
				if (resultCode == HttpURLConnection.HTTP_OK) {
					// Used as the denominator of the progress percentage.
					long downLoadByteCount = urlConnection.getContentLength();
					Log.e("downloadFile", "downLoadByteCount:"
							+ downLoadByteCount);
					long progressCount = 0;
					long byteCount = 0;
					long timeAll = 0;
					long byteCountAll = 0;
					int progress = 0;
					bufferedInputStream = new BufferedInputStream(
							urlConnection.getInputStream());// 做各种类型的输入流,可以一次取一个字节,对较小的字节输入流进行合并,形成大的字节流。
					// 81,920-byte read buffer (10 × 8 × 1024).
					byte[] buffer = new byte[10 * 8 * 1024];
					int len = 0;
					long startTimeMillis = System.currentTimeMillis();
					while ((len = bufferedInputStream.read(buffer)) != -1) {
						progressCount += len;
						byteCount = byteCount + len;
						Long currentTime = System.currentTimeMillis();
						Long readTimeDistance = currentTime - startTimeMillis;

						// A segment closes once more time than the system long animation duration
						// has passed since the last report. Its time and bytes are then published,
						// added to the totals and reset. The needle rotation uses the same
						// duration, so reports come no faster than one rotation.
						if ((readTimeDistance) > getResources().getInteger(
								android.R.integer.config_longAnimTime)) {
							// Example: 4,000,000 of 8,000,000 bytes read gives 4,000,000 × 100 /
							// 8,000,000 = 50.
							progress = (int) ((progressCount * 100) / downLoadByteCount);
							publishProgress(readTimeDistance, byteCount,
									progress);
							timeAll += readTimeDistance;
							byteCountAll += byteCount;
							// 重新计时
							startTimeMillis = currentTime;
							byteCount = 0;
						}
					}
					result.resultCode = TestResult.STATUS_SUCCESS;
					// Same conversion as the running average, but over completed segments only;
					// with no completed segment the speed stays 0.
					if (timeAll != 0 && byteCountAll != 0) {
						result.speed = (byteCountAll / timeAll) * 1000;
					}

					result.speed = (result.speed / 1024) / 128;
					Log.e("upload", "download+speed" + result.speed);
					// 指针归零
					handler.sendEmptyMessage(CLOSE_ANIM_FLAG);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}
	}

	/**
	 * Uploads a bundled raw resource as one multipart form-data part in a chunked POST, timing the
	 * writes the same way the download times its reads. On a 200 response it shows the final speed
	 * and re-enables the button.
	 */
	private class FileUpLoadAsyncTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			setProgressStatus(0);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fileUpload();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
			long intervalMills = (Long) values[0];
			long byteCount = (Long) values[1];

			timeDistanceList.add(intervalMills);
			byteCountList.add(byteCount);

			long timeAll = 0;
			for (Long number : timeDistanceList) {
				timeAll = timeAll + number;
			}

			long byteCountAll = 0;
			for (Long number : byteCountList) {
				byteCountAll = byteCountAll + number;
			}

			double speed = 0;

			if (timeAll != 0 && byteCountAll != 0) {
				speed = (byteCountAll / timeAll) * 1000;
			}
			Log.e("speed", "speed:" + speed);
			speed = (speed / 1024) / 128;

			Message msg = new Message();
			msg.what = UPDATE_UPLOAD_SPEED;
			msg.obj = ((speed > 0) ? NumberFormat.roundToTwoPlaces(speed) : speed)
					+ "";
			msg.arg1 = (Integer) values[2];
			handler.sendMessage(msg);
			if (animationIsEnd == true) {
				startAnimation(speed);
			}

		}

		@Override
		protected void onPostExecute(Object testResult) {
			super.onPostExecute(testResult);
			TestResult result = (TestResult) testResult;
			switch (result.resultCode) {
			case TestResult.STATUS_SUCCESS:
				showToast(R.string.toast_test_end);
				setProgressStatus(100);
				// 设置上传文本完成
				tv_wifiist_uploadV.setText(((result.speed > 0) ? NumberFormat
						.roundToTwoPlaces(result.speed) : result.speed) + "");
				// Only a successful upload restores the button here; failures restore it through
				// onFailure.
				testButton.setBackgroundResource(R.drawable.bt);
				testButton.setEnabled(true);
				break;
			case TestResult.STATUS_FAILURE:
				if (!isCancelled()) {
					onFailure(R.string.toast_upload_failure);
				}
				break;
			default:
				break;
			}
		}

		private TestResult fileUpload() {
			speedList.clear();
			timeDistanceList.clear();
			byteCountList.clear();
			// 上传结果
			TestResult fileUpLoadResult = new TestResult();
			BufferedOutputStream bufferedOutputStream = null;
			BufferedInputStream bufferedInputStream = null;
			try {
				// A random UUID in the boundary makes it unlikely to appear inside the uploaded
				// bytes.
				String boundary = "--------------------------"
						+ UUID.randomUUID().toString();
				HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
						ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST)
						.openConnection();
				// 设置请求方式和ConnectionTimeout
				httpURLConnection.setRequestMethod("POST");
				// Chunked streaming sends the body in 10,240-byte chunks as it is written, so the
				// timed writes go to the connection rather than to an in-memory copy of the whole
				// body.
				httpURLConnection.setChunkedStreamingMode(10240);
				httpURLConnection.setConnectTimeout(ContactsValue.CONNECTION_TIMEOUT_TIME);
				httpURLConnection.setDoInput(true);
				// 需要输出
				httpURLConnection.setDoOutput(true);
				// post不能使用缓存
				httpURLConnection.setUseCaches(false);
				// 设置请求属性
				// 设置类型为上传文件
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				// 传递文件格式头文件
				StringBuilder sbHeader = new StringBuilder();
				// Body order: CRLF, "--" plus boundary, CRLF, then the disposition and content
				// type lines and an empty line. After that come the file bytes, a CRLF, and the
				// closing "--" plus boundary plus "--".
				sbHeader.append("\r\n").append("--").append(boundary)
						.append("\r\n");
				// 文件总字节数宣告
				long progressCount = 0;
				long byteCount = 0;
				long timeAll = 0;
				long byteCountAll = 0;
				int progress = 0;

				// 读取文本文件，准备上传
				bufferedInputStream = new BufferedInputStream(getResources()
						.openRawResource(R.raw.upload));
				// available() on the raw resource stream is taken as the file's total size for the
				// progress percentage.
				long uploadByteCount = bufferedInputStream.available();
				bufferedOutputStream = new BufferedOutputStream(
						httpURLConnection.getOutputStream());
				byte[] buffer = new byte[10 * 8 * 1024];
				int len = 0;
				bufferedOutputStream.write(sbHeader.toString().getBytes());
				bufferedOutputStream
						.write("Content-Disposition: form-data; name=\"attachmentFile\"; filename=\"uploadFile\""
								.getBytes());
				bufferedOutputStream.write("\r\n".getBytes());

				bufferedOutputStream
						.write("Content-Type: application/octet-stream"
								.getBytes());
				bufferedOutputStream.write("\r\n".getBytes());

				bufferedOutputStream.write("\r\n".getBytes());

				long startTimeMillis = System.currentTimeMillis();
				// Segments are closed and published exactly as in downloadFile, here measuring the
				// time spent writing each buffer to the connection.
				while ((len = bufferedInputStream.read(buffer)) != -1) {
					progressCount = progressCount + len;
					byteCount = byteCount + len;
					bufferedOutputStream.write(buffer, 0, len);
					Long currentTime = System.currentTimeMillis();
					Long readTimeDistance = currentTime - startTimeMillis;

					if ((readTimeDistance) > getResources().getInteger(
							android.R.integer.config_longAnimTime)) {
						Log.e("upload", "readTimeDistance" + readTimeDistance
								+ ";byteCount:" + byteCount);
						progress = (int) ((progressCount * 100) / uploadByteCount);
						publishProgress(readTimeDistance, byteCount, progress);
						timeAll += readTimeDistance;
						byteCountAll += byteCount;
						// 重新计时
						startTimeMillis = currentTime;
						byteCount = 0;
					}
				}
				// Ends the file bytes before the closing boundary line written below.
				bufferedOutputStream.write("\r\n".getBytes());
				// 指针归零
				handler.sendEmptyMessage(CLOSE_ANIM_FLAG);

				// 宣告结束
				StringBuilder sbEnd = new StringBuilder();
				sbEnd.append("--").append(boundary).append("--").append("\r\n");
				bufferedOutputStream.write(sbEnd.toString().getBytes());

				// 上传结束
				bufferedOutputStream.flush();

				long endTimeMillis = System.currentTimeMillis();
				// Reading the response code completes the request. Only a 200 computes the speed
				// and marks success; any other code or exception returns failure.
				int resultCode = httpURLConnection.getResponseCode();

				if (resultCode == HttpURLConnection.HTTP_OK) {
					// Uses completed segments only, converted to megabits per second as in
					// downloadFile.
					if (timeAll != 0 && byteCountAll != 0) {
						fileUpLoadResult.speed = (byteCountAll / timeAll) * 1000;
					}

					fileUpLoadResult.speed = (fileUpLoadResult.speed / 1024) / 128;
					Log.e("upload", "download+speed" + fileUpLoadResult.speed);
					fileUpLoadResult.resultCode = TestResult.STATUS_SUCCESS;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bufferedOutputStream != null) {
					try {
						bufferedOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return fileUpLoadResult;
		}
	}

	/**
	 * Result passed from doInBackground to onPostExecute. resultCode starts as STATUS_FAILURE, so
	 * any path that does not set success, including a caught exception, reports failure. speed is
	 * in milliseconds for ping and in megabits per second for download and upload.
	 */
	private class TestResult {
		public static final int STATUS_FAILURE = 0;
		public static final int STATUS_SUCCESS = -1;
		public int resultCode = STATUS_FAILURE;
		public double speed;
	}

	/**
	 * 根据当前速度值更新指针角度
	 */
	protected void startAnimation(double speed) {
		// Rotates the needle from its last angle to the angle for speed, over the system long
		// animation duration. The pivot is the right edge and vertical middle of the needle view.
		// setFillAfter keeps the needle at the end angle, and the listener clears and sets
		// animationIsEnd so progress updates know when a new rotation may start.
		AnimationSet animationSet = new AnimationSet(true);

		float end = getAngle(speed);
		RotateAnimation rotateAnimation = new RotateAnimation(begin, end,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(getResources().getInteger(
				android.R.integer.config_longAnimTime));
		rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationIsEnd = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationIsEnd = true;
			}
		});
		needleView.startAnimation(animationSet);
		begin = end;
	}

	/**
	 * 获得旋转角度
	 * 
	 * @param currentSpeed
	 *            当前的速度值，和界面上的速度值对应
	 * @return 旋转的角度
	 */
	public float getAngle(double currentSpeed) {
		// The dial is split into 22-degree sections. Each speed band maps linearly into its own
		// section, chosen by the index. Example: 15 falls in 10–20 with index 4, so (15
		// − 10) × 22/10 + 4 × 22 = 99 degrees. Above 120 the angle is pinned at 180. Negative
		// speeds give 0.
		double angle = 0, sectionAngle = 22.0;
		// Bands share their end points, and the first matching branch wins. Exactly 10 uses index
		// 3: (10 − 4) × 22/6 + 3 × 22 = 88, the same angle as the start of the next band.
		if (currentSpeed >= 0 && currentSpeed <= 2) {
			angle = getAngleViaRegion(0 * MB, 2 * MB, 0, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 2 && currentSpeed <= 4) {
			// Index 2 makes this band span 44 to 66 degrees; for 3, (3 − 2) × 22/2 + 44 = 55.
			angle = getAngleViaRegion(2 * MB, 4 * MB, 2, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 4 && currentSpeed <= 10) {
			angle = getAngleViaRegion(4 * MB, 10 * MB, 3, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 10 && currentSpeed <= 20) {
			angle = getAngleViaRegion(10 * MB, 20 * MB, 4, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 20 && currentSpeed <= 50) {
			angle = getAngleViaRegion(20 * MB, 50 * MB, 5, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 50 && currentSpeed <= 100) {
			angle = getAngleViaRegion(50 * MB, 100 * MB, 6, currentSpeed,
					sectionAngle);
		} else if (currentSpeed >= 100 && currentSpeed <= 120) {
			// At 120 this gives 20 × 22/20 + 7 × 22 = 176 degrees, just under the 180 used above
			// 120.
			angle = getAngleViaRegion(100 * MB, 120 * MB, 7, currentSpeed,
					sectionAngle);
		} else if (currentSpeed > 120) {
			angle = 180;
		}
		return (float) angle;
	}

	/**
	 * minValue and maxVlaue must differ, as the section angle is divided by their difference.
	 * Example: band 20–50 with index 5 at speed 35 gives 15 × 22/30 + 110 = 121.
	 */
	public float getAngleViaRegion(int minValue, int maxVlaue, int index,
			double currentSpeed, double avAngle) {
		// Linear position inside [minValue, maxVlaue], plus the section offset index ×
		// avAngle.
		double angle = (currentSpeed - minValue)
				* (avAngle / (maxVlaue - minValue)) + index * avAngle;
		return (float) angle;
	}

	/**
	 * Fades the dial and progress bar between full and 0.3 opacity while the ping runs. Each
	 * fade's end listener starts the opposite fade on both views as long as isAnimationGoOn is
	 * set. This forms a loop that NetPing.onPostExecute stops by clearing the flag and the
	 * animations.
	 */
	private void startPingAnimation() {
		isAnimationGoOn = true;
		final AlphaAnimation animationBegin = new AlphaAnimation(1.0f, 0.3f);
		animationBegin.setDuration(getResources().getInteger(
				android.R.integer.config_longAnimTime));
		final AlphaAnimation animationEnd = new AlphaAnimation(0.3f, 1.0f);
		animationEnd.setDuration(getResources().getInteger(
				android.R.integer.config_longAnimTime));

		animationBegin.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isAnimationGoOn) {
					dial.startAnimation(animationEnd);
					progressBar.startAnimation(animationEnd);
				}

			}
		});

		animationEnd.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isAnimationGoOn) {
					dial.startAnimation(animationBegin);
					progressBar.startAnimation(animationBegin);
				}

			}
		});

		dial.startAnimation(animationBegin);
		progressBar.startAnimation(animationBegin);
	}

}
